/*
 * Serves GrantPermissionDialog's positive "去开启" button. onClick builds a join point for this
 * listener and the view and passes an invoker holding them to ClickAspect.aroundClick; static
 * handleClick runs the dialog's onGrant, if one was set, and then dismisses.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.aspectj.lang.JoinPoint;

/** "去开启": the grant listener, then the dialog closes. */
public class GrantPermissionOpenClickListener implements View.OnClickListener {
    final GrantPermissionDialog dialog;

    public GrantPermissionOpenClickListener(GrantPermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new GrantPermissionFirstClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(GrantPermissionOpenClickListener self, View v, JoinPoint jp) {
        // onGrant is read at tap time, so a listener set after the dialog was shown still counts;
        // when none was set the button just closes.
        Function0<Unit> onGrant = self.dialog.getOnGrant();
        if (onGrant != null) {
            onGrant.invoke();
        }
        self.dialog.dismiss();
    }
}
