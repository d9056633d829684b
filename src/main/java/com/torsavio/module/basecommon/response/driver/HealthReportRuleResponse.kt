package com.torsavio.module.basecommon.response.driver

/**
 * Whether drivers must file the daily health report.
 */
class HealthReportRuleResponse(val enable: Boolean?)
