/*
 * Opens the order screen for the order held in SessionStateCache when the home card for the order
 * in service is tapped. onClick puts this listener, the view and a join point into a ClickInvoker
 * and passes it to ClickAspect.aroundClick, and handleClick takes the same three values.
 */
package com.torsavio.module.business.presenters;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.bralevex.library.SessionStateCache;
import com.dorrenor.ordermodule.OrderOperationActivity;
import com.torsavio.module.basecommon.response.order.OrderEntity;

import org.aspectj.lang.JoinPoint;

/** The home card of the order in service: its order screen. */
public class OrderInServiceClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new ClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(OrderInServiceClickListener self, View v, JoinPoint jp) {
        // The order is read at tap time, not when the listener is made, so a card built before an
        // order existed still opens it later; with no order the tap does nothing.
        OrderEntity order = SessionStateCache.Companion.getInstance().getOrder();
        if (order != null) {
            OrderOperationActivity.Companion.start(v.getContext(), order.getOrderNo());
        }
    }
}
