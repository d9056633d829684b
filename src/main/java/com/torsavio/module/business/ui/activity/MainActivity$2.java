package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.bralevex.library.baselibrary.utils.JumpUtil;

import org.aspectj.lang.JoinPoint;

/** The today's-amount click: the daily bill. */
public class MainActivity$2 implements View.OnClickListener {
    final MainActivity this$0;

    public MainActivity$2(MainActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new MainActivityClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void gotoBillDaily(MainActivity$2 self, View v, JoinPoint jp) {
        JumpUtil.INSTANCE.gotoPath("/person/billdaily", null, null, null);
    }
}
