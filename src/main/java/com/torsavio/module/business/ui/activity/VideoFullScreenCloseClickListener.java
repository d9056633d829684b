/*
 * Closes VideoFullScreenActivity from its "关闭" text by calling its close, which sets the watched
 * percentage as the result and finishes the screen. onClick passes this listener, the view and a
 * join point in a VideoFullScreenClickInvoker to ClickAspect.aroundClick.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "关闭": the watched share goes back to the caller. */
public class VideoFullScreenCloseClickListener implements View.OnClickListener {
    final VideoFullScreenActivity activity;

    public VideoFullScreenCloseClickListener(VideoFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new VideoFullScreenClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(VideoFullScreenCloseClickListener self, View v, JoinPoint jp) {
        self.activity.close();
    }
}
