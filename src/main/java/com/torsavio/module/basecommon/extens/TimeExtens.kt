/*
 * Formats epoch milliseconds as year-month-day hour:minute in the device's default zone.
 */
package com.torsavio.module.basecommon.extens

import java.text.SimpleDateFormat
import java.util.Date

fun formatTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(ms))
