package com.torsavio.module.basecommon.response.order

/** Status 1 when the order was cancelled. */
class CancelOrderResponse(var status: Int?, var msg: String?)
