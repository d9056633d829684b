/*
 * Stops a frame animation and hides its view. The work is posted to the UI thread through the
 * Activity passed as context.
 */
package com.megvii.liveness;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

//控制帧动画状态
public class AnimationHelper {
    public AnimationDrawable animation = null;
    public Context context = null;
    public View view;

    public AnimationHelper(Context context, View view) {
        this.context = context;
        this.view = view;
    }
    //停止帧动画
    public void stopAnimation() {
        // The cast requires context to be an Activity; any other Context type throws
        // ClassCastException. If animation is null, the task does nothing and the view stays
        // visible.
        Activity activity = (Activity) this.context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (animation != null) {
                    animation.stop();
                    view.setVisibility(View.GONE);
                }
            }
        });
    }
}
