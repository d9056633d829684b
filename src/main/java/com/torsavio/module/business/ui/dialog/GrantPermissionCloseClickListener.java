/*
 * Serves GrantPermissionDialog's neutral "关闭" button. onClick builds a join point for this
 * listener and the view and passes an invoker holding them to ClickAspect.aroundClick; static
 * handleClick only dismisses the dialog, leaving onGrant unrun.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "关闭" closes the dialog. */
public class GrantPermissionCloseClickListener implements View.OnClickListener {
    final GrantPermissionDialog dialog;

    public GrantPermissionCloseClickListener(GrantPermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new GrantPermissionThirdClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(GrantPermissionCloseClickListener self, View v, JoinPoint jp) {
        self.dialog.dismiss();
    }
}
