/*
 * Checks the device manufacturer against HUAWEI, ignoring case.
 */
package com.bralevex.library.util.device

import android.os.Build

object RomUtil {
    fun isHuawei(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
}
