// Stand-in for the liveness SDK's detection algorithm (the engine behind
// LivenessManager.startLiveness): no face analysis; a run passes once enough frames have arrived,
// keeps the first frame as the environment frame and the brightest as the best frame, and times
// out when frames stop coming.
package com.megvii.liveness;

import android.os.Handler;
import android.os.Looper;

import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity;

public class LivenessDetector implements FrameCallback {
    public static final int FRAMES_NEEDED = 15;
    public static final long TIMEOUT_MS = 20000;

    public final FlashLivenessActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            done(StatusCode.LIVENESS_TIMEOUT);
        }
    };
    private boolean finished;
    private int frames;
    private long bestLuma = -1;
    private byte[] bestFrame;
    private byte[] envFrame;

    public LivenessDetector(FlashLivenessActivity activity) {
        this.activity = activity;
    }

    public void start() {
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    @Override
    public void onFrame(byte[] data, int width, int height) {
        if (finished) {
            return;
        }
        if (envFrame == null) {
            envFrame = data.clone();
        }
        long luma = 0;
        for (int i = 0; i < width * height; i++) {
            luma += data[i] & 0xff;
        }
        if (luma > bestLuma) {
            bestLuma = luma;
            bestFrame = data.clone();
        }
        if (++frames >= FRAMES_NEEDED) {
            done(StatusCode.LIVENESS_FINISH);
        }
    }

    public void done(StatusCode status) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        activity.onDetectFinish(new DetectResult(status, bestFrame, envFrame));
    }
}
