/*
 * Serves GrantPermissionDialog's negative "暂不开启" button. onClick builds a join point for this
 * listener and the view and passes an invoker holding them to ClickAspect.aroundClick; static
 * handleClick only dismisses the dialog, so onGrant is not run.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "暂不开启" closes the dialog. */
public class GrantPermissionLaterClickListener implements View.OnClickListener {
    final GrantPermissionDialog dialog;

    public GrantPermissionLaterClickListener(GrantPermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new GrantPermissionSecondClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(GrantPermissionLaterClickListener self, View v, JoinPoint jp) {
        self.dialog.dismiss();
    }
}
