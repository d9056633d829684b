package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "暂不开启" closes the dialog. */
public class GrantPermissionDialog$2 implements View.OnClickListener {
    final GrantPermissionDialog this$0;

    public GrantPermissionDialog$2(GrantPermissionDialog this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new GrantPermissionSecondClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(GrantPermissionDialog$2 self, View v, JoinPoint jp) {
        self.this$0.dismiss();
    }
}
