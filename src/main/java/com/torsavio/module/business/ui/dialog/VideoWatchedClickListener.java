/*
 * Serves VideoDialog's "我已观看" button. onClick builds a join point for this listener and the view
 * and passes an invoker holding them to ClickAspect.aroundClick; static handleClick stores the
 * dialog's currentDate under "LoginTime" in the "LastLoginTime" preferences, then dismisses.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils;

import org.aspectj.lang.JoinPoint;

/** "我已观看": today is recorded as the day the video was seen. */
public class VideoWatchedClickListener implements View.OnClickListener {
    final VideoDialog dialog;

    public VideoWatchedClickListener(VideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new VideoDialogThirdClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(VideoWatchedClickListener self, View v, JoinPoint jp) {
        // VideoDialog enables this button only in updateState, once progress reaches 100 with
        // paused false, so the date is stored only after a full view.
        SharedPreferencesUtils.getSharedPreferences(self.dialog.getActivity(), "LastLoginTime").edit().putString("LoginTime", self.dialog.getCurrentDate()).apply();
        self.dialog.dismiss();
    }
}
