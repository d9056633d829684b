package com.torsavio.module.basecommon.response.order

/** Cancels left today and this week. */
class CancelRuleCountResponse(var dayAllowCancels: Int?, var weekAllowCancels: Int?)
