package com.bralevex.library

import com.bralevex.venus.logserver.LogServer
import com.torsavio.module.basecommon.log.LogEntry
import com.torsavio.module.basecommon.response.order.OrderDetail

/** Records the steps of an order: 1 arrived at the pickup, 2 picking up, 3 arrived at the destination. */
object OrderTracker {
    fun report(orderDetail: OrderDetail, step: Int) =
        LogServer.log(LogEntry("OrderTracker", "订单${orderDetail.orderNo} 状态${orderDetail.orderStatus} 步骤$step"), true)
}
