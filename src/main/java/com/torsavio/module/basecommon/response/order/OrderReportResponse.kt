package com.torsavio.module.basecommon.response.order

/** The order's report, when there is one. */
class OrderReportResponse(var reportNo: String?, var content: String?)
