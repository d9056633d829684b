package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "跳过": the home screen. */
public class AdvertisementActivity$4 implements View.OnClickListener {
    final AdvertisementActivity this$0;

    public AdvertisementActivity$4(AdvertisementActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new AdvertisementSecondaryClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(AdvertisementActivity$4 self, View v, JoinPoint jp) {
        self.this$0.goHome();
    }
}
