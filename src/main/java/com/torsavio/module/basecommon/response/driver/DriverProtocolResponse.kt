package com.torsavio.module.basecommon.response.driver

/** An agreement the driver has to accept, and whether it was accepted. */
class DriverProtocolResponse(val title: String?, val content: String?, private val granted: Boolean?) {
    fun hasGranted(): Boolean = granted == true
}
