/*
 * Tells whether epoch milliseconds fall on today's date in the default time zone.
 */
package com.bralevex.library.util.base

import java.text.SimpleDateFormat
import java.util.Date

object TimeUtils {
    fun isToday(millis: Long): Boolean = SimpleDateFormat("yyyyMMdd").let { it.format(Date(millis)) == it.format(Date()) }
}
