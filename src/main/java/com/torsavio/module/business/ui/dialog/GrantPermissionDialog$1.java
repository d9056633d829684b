package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.aspectj.lang.JoinPoint;

/** "去开启": the grant listener, then the dialog closes. */
public class GrantPermissionDialog$1 implements View.OnClickListener {
    final GrantPermissionDialog this$0;

    public GrantPermissionDialog$1(GrantPermissionDialog this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new GrantPermissionFirstClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(GrantPermissionDialog$1 self, View v, JoinPoint jp) {
        Function0<Unit> onGrant = self.this$0.getOnGrant();
        if (onGrant != null) {
            onGrant.invoke();
        }
        self.this$0.dismiss();
    }
}
