/*
 * Copies a ValueAnimator's current value into a LoadingCoverView as its progress, marks the view
 * PROGRESSING and requests a redraw.
 */
package com.megvii.liveness;

import android.animation.ValueAnimator;

import com.megvii.lv5.sdk.view.LoadingCoverView;

public class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final LoadingCoverView loadingView;

    public ProgressAnimatorListener(LoadingCoverView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires a float-valued animator; other value types throw ClassCastException.
        float progressPercent = (float) valueAnimator.getAnimatedValue();
        loadingView.progress = progressPercent;
        loadingView.state = LoadingCoverView.State.PROGRESSING;
        // postInvalidate queues the redraw for the UI thread and can be called from any thread.
        loadingView.postInvalidate();
    }
}
