/*
 * Records the screen to a video file from a foreground service. A client binds to get a
 * LocalBinder, sets recordListener, then calls startRecording with the result of the user's
 * screen-capture consent. startRecording turns that result into a MediaProjection, prepares a
 * MediaRecorder that writes H.264 MPEG-4 to the cache directory, and mirrors the screen into the
 * recorder's surface through a virtual display. stopRecording finishes the file, passes it to
 * recordListener and clears the listener; onDestroy calls it, then releases the display and
 * projection. The flags mediaRecorderEnable, mediaRecording and projectionStopped record which of
 * these steps have run.
 */
package com.megvii.lv5.sdk.screen.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.megvii.liveness.BaseModel;
import com.megvii.lv5.sdk.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaProjectionService extends Service {
    public static final int STATE_NONE = 0;
    public VirtualDisplay virtualDisplay;
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection = null;
    public boolean projectionStopped = false;
    public DisplayMetrics displayMetrics;
    public boolean mediaRecording;
    public boolean mediaRecorderEnable;
    public MediaRecorder mediaRecorder;
    public File outputFile;

    public Activity activity;
    public BaseModel recordListener;

    /**
     * The service is held through a WeakReference, so a client that keeps the binder does not by
     * that alone keep the service reachable.
     */
    public static class LocalBinder extends Binder {
        public WeakReference<MediaProjectionService> serviceRef;

        public LocalBinder(MediaProjectionService service) {
            serviceRef = new WeakReference<>(service);
        }
    }

    /**
     * 按用户授权的结果开始录屏，文件写入缓存目录
     */
    public void startRecording(int resultCode, Intent data) {
        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("meglive_screen_record",
                    getString(R.string.meglive_screen_record), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            notification = new Notification.Builder(this, channel.getId());
        } else {
            notification = new Notification.Builder(this);
        }
        // The service enters the foreground before the projection is requested, because recent
        // Android versions refuse media projection without a running foreground service.
        startForeground(1, notification.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getString(R.string.meglive_screen_record)).build());
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // On a null projection the service stays in the foreground with no recorder, so a later
        // stopRecording reports "media recorder is null".
        if (mediaProjection == null) {
            if (recordListener != null) {
                recordListener.onFailure("media projection is null");
            }
            return;
        }
        // The callback marks a projection ended by the system or user, so onDestroy does not stop
        // it a second time.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                projectionStopped = true;
            }
        }, null);
        displayMetrics = getResources().getDisplayMetrics();
        outputFile = new File(getCacheDir(), "meglive_screen.mp4");
        // MediaRecorder needs this order: source, then output format, then file, encoder and size,
        // then prepare. The size is the full screen in pixels, for example 1080 by 2400.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFile.getPath());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            if (recordListener != null) {
                recordListener.onFailure("media recorder prepare failed");
            }
            return;
        }
        mediaRecorderEnable = true;
        // The recorder's input surface exists only after a successful prepare, so the virtual
        // display is created here and draws the mirrored screen straight into the encoder.
        virtualDisplay = mediaProjection.createVirtualDisplay("meglive_screen", displayMetrics.widthPixels,
                displayMetrics.heightPixels, displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        // This flag is set only after start returns, so stopRecording never calls stop on a
        // recorder that was never started.
        mediaRecording = true;
    }

    public void stopRecording() {
        // This check only reports; execution goes on to the recorder and recording checks below.
        if (!mediaRecorderEnable) {
            String log = "isMediaRecorderEnable: " + mediaRecorderEnable;
            if (recordListener!=null){
                recordListener.onFailure(log);
            }
        }
        if (mediaRecorder == null) {
            if (recordListener!=null){
                recordListener.onFailure("media recorder is null");
            }
            return;
        }
        // This covers a failed prepare: the recorder exists but was never started, so it is left
        // untouched.
        if (!mediaRecording) {
            String log = "isMediaRecording: " + mediaRecording;
            if (recordListener!=null){
                recordListener.onFailure(log);
            }
            return;
        }

        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder = null;
        if (recordListener!=null) {
            recordListener.onSuccess(outputFile);
        } // 录屏结束，回调录制文件
        outputFile = null;
        mediaRecording = false;
        // With the recorder and listener both cleared, a second call, such as the one from
        // onDestroy, returns at the null-recorder check and reports nothing.
        recordListener = null;
    }

    @Override
    public void onDestroy() {
        // Ending the recording first finishes any file still being written before its display and
        // projection go away.
        stopRecording();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // A projection already ended through its callback is skipped here.
        if (mediaProjection != null && !projectionStopped) {
            mediaProjection.stop();
            mediaProjection = null;
            projectionStopped = false;
        }
        if (projectionManager != null) {
            projectionManager = null;
        }
        // Removes the notification posted by startRecording.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(MediaProjectionService.this);
    }
}
