/*
 * Click listener for the warning's button: onClick wraps itself, the view and a join point from
 * ClickAspect in a PreventTiredDialogClickInvoker and passes it to ClickAspect.aroundClick.
 */
package com.torsavio.module.basecommon.ui;

import android.view.View;

import com.bralevex.library.ClickAspect;

import org.aspectj.lang.JoinPoint;

/** "我知道了" closes the warning. */
public class PreventTiredCloseClickListener implements View.OnClickListener {
    final PreventTiredDialog dialog;

    public PreventTiredCloseClickListener(PreventTiredDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new PreventTiredDialogClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static, with the listener passed as self; its only effect is to dismiss the dialog.
     */
    static void handleClick(PreventTiredCloseClickListener self, View v, JoinPoint jp) {
        self.dialog.dismiss();
    }
}
