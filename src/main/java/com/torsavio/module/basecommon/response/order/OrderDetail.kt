package com.torsavio.module.basecommon.response.order

/**
 * An order as the backend describes it; coordinates and times are text, times in epoch ms.
 */
class OrderDetail {
    var orderNo: String? = null
    var orderStatus: Int? = null
    var orderStatusShow: String? = null
    var startLat: String? = null
    var startLon: String? = null
    var endLat: String? = null
    var endLon: String? = null
    var startAddr: String? = null
    var endAddr: String? = null
    var tripEndAddr: String? = null
    var passengerName: String? = null
    var passengerMobile: String? = null
    var passengerAccId: String? = null
    var providerNo: String? = null
    var driverArriveTime: String? = null
    var orderBelongTime: String? = null
    var predictDistance: String? = null
    var distance: String? = null
    var driverTotalAmount: String = "0"
    var advance: String? = null
    var isOneTimePrice: Boolean = false
    var isDeduct: Boolean = false
    var isModifyDestination: Boolean = false
    var flag: Int = 0
}

/** An order the screens can work with: a number, a status and both ends. */
fun OrderDetail.isValid() = !orderNo.isNullOrEmpty() && orderStatus != null &&
        listOf(startLat, startLon, endLat, endLon).all { it?.toDoubleOrNull() != null }
