package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils;

import org.aspectj.lang.JoinPoint;

/** "我已观看": today is recorded as the day the video was seen. */
public class VideoDialog$3 implements View.OnClickListener {
    final VideoDialog this$0;

    public VideoDialog$3(VideoDialog this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new VideoDialogThirdClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(VideoDialog$3 self, View v, JoinPoint jp) {
        SharedPreferencesUtils.getSharedPreferences(self.this$0.getActivity(), "LastLoginTime").edit().putString("LoginTime", self.this$0.getCurrentDate()).apply();
        self.this$0.dismiss();
    }
}
