/*
 * Runnable that hides the LoadingActivity's loading and hint views. It touches views, so it must
 * run on the UI thread.
 */
package com.megvii.liveness;

import android.view.View;

import com.megvii.lv5.sdk.loading.LoadingActivity;

public class HideViewsTask implements Runnable {
    public final LoadingActivity activity;

    public HideViewsTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingView.setVisibility(View.GONE);
        activity.hintView.setVisibility(View.GONE);
    }
}
