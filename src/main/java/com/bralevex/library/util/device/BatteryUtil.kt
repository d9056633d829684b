/*
 * Asks PowerManager whether battery optimizations are ignored for this app's own package.
 */
package com.bralevex.library.util.device

import android.content.Context
import android.os.PowerManager

object BatteryUtil {
    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)
}
