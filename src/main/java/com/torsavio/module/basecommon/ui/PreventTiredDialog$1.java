package com.torsavio.module.basecommon.ui;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "我知道了" closes the warning. */
public class PreventTiredDialog$1 implements View.OnClickListener {
    final PreventTiredDialog this$0;

    public PreventTiredDialog$1(PreventTiredDialog this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new PreventTiredDialogClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(PreventTiredDialog$1 self, View v, JoinPoint jp) {
        self.this$0.dismiss();
    }
}
