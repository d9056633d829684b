/*
 * Handles a tap on a row of AdvertisementsDialog. onClick builds a join point for this listener
 * and the view, then hands an invoker holding both to ClickAspect.aroundClick. The tap's effect
 * sits in static handleClick, which takes the listener as self, dismisses the dialog and, for a
 * non-null link, opens it through JumpUtil.gotoWebview.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.bralevex.library.baselibrary.utils.JumpUtil;

import org.aspectj.lang.JoinPoint;

/** An advertisement or "关闭": the dialog closes, and an advertisement opens its page. */
public class AdvertisementsDialogItemClickListener implements View.OnClickListener {
    final AdvertisementsDialog dialog;
    final String link;

    public AdvertisementsDialogItemClickListener(AdvertisementsDialog dialog, String link) {
        this.dialog = dialog;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new AdvertisementsDialogClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(AdvertisementsDialogItemClickListener self, View v, JoinPoint jp) {
        self.dialog.dismiss();
        // The close row is built with a null link, so it only dismisses.
        if (self.link != null) {
            JumpUtil.INSTANCE.gotoWebview(self.link);
        }
    }
}
