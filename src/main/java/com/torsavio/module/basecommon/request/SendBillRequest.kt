/*
 * Request body that names an order; the relay order number starts as null and can be set later.
 */
package com.torsavio.module.basecommon.request

class SendBillRequest(val orderNo: String?, var relayOrderNo: String? = null)
