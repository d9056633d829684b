package com.torsavio.module.basecommon.service

import com.bralevex.library.SessionStateCache

/** The orders the driver is serving. */
class OrderServiceHelper private constructor() {

    /** A finished order leaves the session when it is the one in service. */
    fun removeOrder(orderNo: String) {
        if (SessionStateCache.instance.getOrder()?.orderNo == orderNo) SessionStateCache.instance.clearOrder()
    }

    companion object {
        val instance by lazy { OrderServiceHelper() }
    }
}
