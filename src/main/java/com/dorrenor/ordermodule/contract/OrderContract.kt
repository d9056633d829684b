package com.dorrenor.ordermodule.contract

import com.torsavio.module.basecommon.response.order.OrderDetail

/** The order map's side of the operation screen. */
interface OrderContract {
    fun onRouteProgress(distance: Int, time: Int) {}

    fun bindOrderDetail(orderDetail: OrderDetail) {}

    /** The screen's rules for the map. */
    interface BusinessLogic {
        /** Asked while waiting at the pickup with what is left of the route; false stops the asking. */
        fun checkRouteLimit(maxDistance: Int, maxTime: Int): Boolean
    }
}
