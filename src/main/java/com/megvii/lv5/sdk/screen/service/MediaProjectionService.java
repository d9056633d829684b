package com.megvii.lv5.sdk.screen.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.megvii.liveness.BaseModel;

import java.io.File;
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

    public static class LocalBinder extends Binder {
        /**
         * Weak so a client holding the binder does not keep a destroyed service reachable.
         */
        public WeakReference<MediaProjectionService> serviceRef;

        public LocalBinder(MediaProjectionService service) {
            serviceRef = new WeakReference<>(service);
        }
    }

    /**
     * Each unmet precondition is reported to the listener; a disabled recorder is only reported,
     * and stopping still proceeds.
     */
    public void stopRecording() {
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
        if (!mediaRecording) {
            String log = "isMediaRecording: " + mediaRecording;
            if (recordListener!=null){
                recordListener.onFailure(log);
            }
            return;
        }

        // Exceptions are swallowed so the cleanup below still runs.
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulled even if stopping failed, so a repeated call reports "media recorder is null"
        // instead of touching a released recorder.
        mediaRecorder = null;
        if (recordListener!=null) {
            recordListener.onSuccess(outputFile);
        } // 录屏结束，回调录制文件
        outputFile = null;
        mediaRecording = false;
        recordListener = null;
    }

    @Override
    public void onDestroy() {
        // Delivers the recorded file before the display and projection are torn down.
        stopRecording();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // Skipped when the projection was already stopped, so stop is not called twice.
        if (mediaProjection != null && !projectionStopped) {
            mediaProjection.stop();
            mediaProjection = null;
            projectionStopped = false;
        }
        if (projectionManager != null) {
            projectionManager = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(MediaProjectionService.this);
    }
}
