/*
 * Runs the detection screen. onCreate opens the camera or asks for permission; startDetect sizes
 * the preview and action animation from coordinate values, connects the detector to the camera
 * view, optionally requests screen capture and binds the recording service, then starts the
 * detector. While resumed, camera frames are fed to the view. onDetectFinish stops the animation,
 * camera and recording, attaches the screen file path to the result and passes it to
 * LivenessManager.finish; a denied camera ends through LivenessManager.fail instead.
 */
package com.megvii.lv5.sdk.detect.color;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.megvii.liveness.AnimationHelper;
import com.megvii.liveness.BaseModel;
import com.megvii.liveness.CameraRenderer;
import com.megvii.liveness.CoordinateManager;
import com.megvii.liveness.DetectResult;
import com.megvii.liveness.LivenessDetector;
import com.megvii.liveness.LivenessManager;
import com.megvii.liveness.MeasureTitleTask;
import com.megvii.liveness.StatusCode;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.screen.service.MediaProjectionService;
import com.megvii.lv5.sdk.view.CameraGLSurfaceView;

import java.io.File;

/**
 * 炫彩活体检测页：相机预览、动作提示，按配置录屏
 */
public class FlashLivenessActivity extends Activity {
    public static final int REQUEST_SCREEN_CAPTURE = 1;
    public static final int REQUEST_CAMERA = 2;

    public TextView titleView;
    public int titleHeight;
    public CameraGLSurfaceView cameraView;
    public AnimationHelper animationHelper;
    public CameraRenderer.CameraSource cameraSource;
    public LivenessDetector detector;
    public MediaProjectionService recorder;
    public String screenFilePath;
    public boolean recordBound;

    /**
     * recorder is set only while the service is connected; onActivityResult and onDetectFinish
     * check it for null.
     */
    private final ServiceConnection recordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            recorder = ((MediaProjectionService.LocalBinder) binder).serviceRef.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meglive_activity_flash);
        titleView = findViewById(R.id.meglive_title);
        titleView.post(new MeasureTitleTask(this));
        cameraSource = new CameraRenderer.CameraSource();
        // When the camera cannot be opened, detection waits for the permission result instead of
        // starting.
        if (cameraSource.open(this)) {
            startDetect();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * 相机权限的结果：允许则开始检测，拒绝则以无相机权限结束
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The outcome is judged by trying to open the camera again, not by the grant array.
        if (cameraSource.open(this)) {
            startDetect();
        } else {
            // fail clears requestId before the screen closes, so no later finish reports for this
            // detection.
            LivenessManager.Holder.INSTANCE.fail(StatusCode.NO_CAMERA_PERMISSION);
            finish();
        }
    }

    private void startDetect() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        CoordinateManager coordinates = CoordinateManager.INSTANCE;
        coordinates.init(metrics.widthPixels, metrics.heightPixels, cameraSource.previewWidth, cameraSource.previewHeight);

        cameraView = findViewById(R.id.meglive_preview);
        FrameLayout.LayoutParams preview = new FrameLayout.LayoutParams(
                Math.round(coordinates.previewTextureWidth), Math.round(coordinates.previewTextureHeight));
        // The margins are fractions times screen size: 0.1 on a 1080-pixel-wide screen gives 108.
        preview.leftMargin = Math.round(coordinates.aXPreview * metrics.widthPixels);
        preview.topMargin = Math.round(coordinates.aYPreview * metrics.heightPixels);
        cameraView.setLayoutParams(preview);
        detector = new LivenessDetector(this);
        cameraView.initCamera(cameraSource, detector);

        ImageView actionView = findViewById(R.id.meglive_action);
        FrameLayout.LayoutParams action = new FrameLayout.LayoutParams(
                Math.round(coordinates.imageAdjustSize), Math.round(coordinates.imageAdjustSize));
        // Centres the image: a 300-pixel image on a 1080-pixel screen gets a left margin of 390.
        action.leftMargin = Math.round((metrics.widthPixels - coordinates.imageAdjustSize) / 2);
        action.topMargin = Math.round(coordinates.imageY);
        actionView.setLayoutParams(action);
        animationHelper = new AnimationHelper(this, actionView);
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationHelper.animation = (AnimationDrawable) actionView.getDrawable();
        animationHelper.animation.start();

        if (LivenessManager.Holder.INSTANCE.request.config.isScreenRecord()) {
            MediaProjectionManager projection = getSystemService(MediaProjectionManager.class);
            // The capture answer arrives later in onActivityResult; the service is bound now so
            // the recorder may be connected by then.
            startActivityForResult(projection.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
            recordBound = bindService(new Intent(this, MediaProjectionService.class), recordConnection, BIND_AUTO_CREATE);
        }
        detector.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recording needs this request code and a connected recorder; the result code and data go
        // straight to the service.
        if (requestCode == REQUEST_SCREEN_CAPTURE && recorder != null) {
            recorder.recordListener = new BaseModel() {
                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onSuccess(File file) {
                    // Kept for onDetectFinish, which copies it into the result's file info.
                    screenFilePath = file.getPath();
                }
            };
            recorder.startRecording(resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // detector is null until startDetect runs, so a resume during the permission prompt feeds
        // no frames.
        if (detector != null) {
            cameraSource.start((data, width, height) -> cameraView.feedFrame(data, width, height));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.stop();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen itself; it passes USER_CANCEL to the detector.
        detector.done(StatusCode.USER_CANCEL);
    }

    /**
     * 检测结束：停止动画与录屏，把结果交给LivenessManager
     */
    public void onDetectFinish(DetectResult result) {
        animationHelper.stopAnimation();
        cameraSource.stop();
        if (recorder != null) {
            recorder.stopRecording();
        }
        if (recordBound) {
            unbindService(recordConnection);
            recordBound = false;
        }
        // Stays null if recording was off or has not reported success.
        result.fileInfo.screenFilePath = screenFilePath;
        // finish ignores the result once requestId is cleared, so only the first result for a
        // detection reaches the listener.
        LivenessManager.Holder.INSTANCE.finish(result);
        finish();
    }
}
