/*
 * Shows a loading screen before liveness detection starts. onCreate builds a LivenessRequest from
 * the static config, attaches a ResourceLoader to it, and runs an 800 ms animator whose values go
 * to the cover view. When the animation ends, the start button appears, and with autoStart the
 * session starts at once. Back press reports USER_CANCEL to the shared LivenessSession instead.
 */
package com.megvii.lv5.sdk.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.megvii.liveness.HideViewsTask;
import com.megvii.liveness.LivenessRequest;
import com.megvii.liveness.LivenessSession;
import com.megvii.liveness.ProgressAnimatorListener;
import com.megvii.liveness.ResourceLoader;
import com.megvii.liveness.ScreenFilePacker;
import com.megvii.liveness.StatusCode;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.view.LoadingCoverView;

/**
 * 检测前的加载页：加载资源并显示进度，完成后由用户点击（或autoStart时直接）开始检测
 */
public class LoadingActivity extends Activity {
    /**
     * Both statics are read in onCreate and by the animation listener, so they must be set before
     * the activity is launched.
     */
    public static MegLiveDetectConfig config;
    public static boolean autoStart;
    private static final long LOADING_MS = 800;

    public LoadingCoverView loadingView;
    public View hintView;
    public View startButton;
    public LivenessRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meglive_activity_loading);
        loadingView = findViewById(R.id.meglive_loading_cover);
        hintView = findViewById(R.id.meglive_loading_hint);
        startButton = findViewById(R.id.meglive_start);
        startButton.setOnClickListener(v -> startLiveness());
        request = ScreenFilePacker.buildRequest(config);
        request.resources = ResourceLoader.create(this, null);
        // Runs from 0 to 100, which matches LoadingCoverView's progress range, over LOADING_MS
        // (800 ms).
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f).setDuration(LOADING_MS);
        animator.addUpdateListener(new ProgressAnimatorListener(loadingView));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runOnUiThread(new HideViewsTask(LoadingActivity.this));
                // The button stays hidden until the animation ends, so a tap can only start
                // detection after loading finishes.
                startButton.setVisibility(View.VISIBLE);
                if (autoStart) {
                    startLiveness();
                }
            }
        });
        animator.start();
    }

    private void startLiveness() {
        LivenessSession.SessionHolder.INSTANCE.startLiveness(request);
        // Finishing right after the hand-off keeps this screen off the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the session is then told the user cancelled, using
        // the status code's outside code and message.
        super.onBackPressed();
        StatusCode cancel = StatusCode.USER_CANCEL;
        LivenessSession.SessionHolder.INSTANCE.notifyResult(cancel.getOutsideCode(), cancel.getMessage());
    }
}
