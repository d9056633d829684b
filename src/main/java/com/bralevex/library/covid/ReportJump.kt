package com.bralevex.library.covid

import com.bralevex.library.baselibrary.utils.JumpUtil

/** The daily health report form; again when the last report has to be filed anew. */
fun JumpUtil.gotoReportEdit(again: Boolean, brandName: String, uid: String?) =
    gotoPath("/covid/report_edit", params = mapOf("again" to again, "brandName" to brandName, "uid" to uid))

/** The state of today's health report. */
fun JumpUtil.gotoReportResult() = gotoPath("/covid/report_result")
