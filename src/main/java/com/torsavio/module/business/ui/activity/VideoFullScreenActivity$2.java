package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "关闭": the watched share goes back to the caller. */
public class VideoFullScreenActivity$2 implements View.OnClickListener {
    final VideoFullScreenActivity this$0;

    public VideoFullScreenActivity$2(VideoFullScreenActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new VideoFullScreenClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(VideoFullScreenActivity$2 self, View v, JoinPoint jp) {
        self.this$0.close();
    }
}
