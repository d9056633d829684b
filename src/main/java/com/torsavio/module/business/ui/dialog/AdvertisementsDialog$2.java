package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.bralevex.library.baselibrary.utils.JumpUtil;

import org.aspectj.lang.JoinPoint;

/** An advertisement or "关闭": the dialog closes, and an advertisement opens its page. */
public class AdvertisementsDialog$2 implements View.OnClickListener {
    final AdvertisementsDialog this$0;
    final String val$link;

    public AdvertisementsDialog$2(AdvertisementsDialog this$0, String link) {
        this.this$0 = this$0;
        this.val$link = link;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new AdvertisementsDialogClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(AdvertisementsDialog$2 self, View v, JoinPoint jp) {
        self.this$0.dismiss();
        if (self.val$link != null) {
            JumpUtil.INSTANCE.gotoWebview(self.val$link);
        }
    }
}
