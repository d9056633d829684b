package com.dorrenor.ordermodule.presenter.operate

import com.torsavio.module.basecommon.response.order.OrderDetail

/** An order to be paid for (status 4, or 7 once the platform pays): the amount and who pays. */
class OrderStatusOperation : OrderOpContext.StatusHandler {
    /** The operation the screen offers. */
    val operation = "发起收款"

    override fun handle(orderDetail: OrderDetail): OrderOpContext.HandleResult {
        OrderOpContext.handled(orderDetail)
        val payer = if (orderDetail.orderStatus == 7) "平台代付" else if (orderDetail.isOneTimePrice) "一口价" else "实时计价"
        return OrderOpContext.HandleResult(1, OrderOpContext.PriceDetail("${orderDetail.driverTotalAmount}元", payer))
    }
}
