package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "关闭" closes the dialog. */
public class GrantPermissionDialog$3 implements View.OnClickListener {
    final GrantPermissionDialog this$0;

    public GrantPermissionDialog$3(GrantPermissionDialog this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new GrantPermissionThirdClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(GrantPermissionDialog$3 self, View v, JoinPoint jp) {
        self.this$0.dismiss();
    }
}
