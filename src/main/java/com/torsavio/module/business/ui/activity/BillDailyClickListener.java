/*
 * Opens the "/person/billdaily" route when the today's-amount view on MainActivity is tapped.
 * onClick passes this listener, the view and a join point in a MainActivityClickInvoker to
 * ClickAspect.aroundClick; gotoBillDaily takes those values, but the route needs nothing from
 * them.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.bralevex.library.baselibrary.utils.JumpUtil;

import org.aspectj.lang.JoinPoint;

/** The today's-amount click: the daily bill. */
public class BillDailyClickListener implements View.OnClickListener {
    final MainActivity activity;

    public BillDailyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new MainActivityClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void gotoBillDaily(BillDailyClickListener self, View v, JoinPoint jp) {
        JumpUtil.INSTANCE.gotoPath("/person/billdaily", null, null, null);
    }
}
