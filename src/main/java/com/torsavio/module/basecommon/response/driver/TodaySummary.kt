package com.torsavio.module.basecommon.response.driver

import java.math.BigDecimal

/** The driver's day: orders, amount in yuan and time in hours. */
class TodaySummary(val orderCount: Int, val amount: BigDecimal?, val time: BigDecimal?)
