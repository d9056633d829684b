/*
 * Serves VideoDialog's "播放" button. onClick builds a join point for this listener and the view and
 * passes an invoker holding them to ClickAspect.aroundClick; static handleClick starts
 * VideoFullScreenActivity for a result under request code 0x110.
 */
package com.torsavio.module.business.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bralevex.library.ClickAspect;
import com.torsavio.module.business.ui.activity.VideoFullScreenActivity;

import org.aspectj.lang.JoinPoint;

/** "播放": the video full screen, for request 0x110. */
public class VideoPlayClickListener implements View.OnClickListener {
    final VideoDialog dialog;

    public VideoPlayClickListener(VideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new VideoDialogSecondClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(VideoPlayClickListener self, View v, JoinPoint jp) {
        // The dialog keeps a Context while startActivityForResult needs an Activity, so
        // VideoDialog must be built with one; the result returns to that activity, not to the
        // dialog.
        Activity activity = (Activity) self.dialog.getActivity();
        activity.startActivityForResult(new Intent(activity, VideoFullScreenActivity.class), 0x110);
    }
}
