package com.bralevex.library.order.report.entity

import java.io.Serializable

/** The order a report is about. */
data class ReportListItemBean(
    val orderNo: String? = null,
    val createTime: String? = null,
    val startAddr: String? = null,
    val tripEndAddr: String? = null
) : Serializable
