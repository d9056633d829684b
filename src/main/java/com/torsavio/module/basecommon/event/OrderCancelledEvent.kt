package com.torsavio.module.basecommon.event

/** The order was cancelled away from this screen. */
class OrderCancelledEvent(val orderNo: String?)
