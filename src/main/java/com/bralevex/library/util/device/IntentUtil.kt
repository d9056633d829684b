/*
 * Reports whether a package is installed by looking up its info; an unknown name gives false.
 */
package com.bralevex.library.util.device

import android.content.Context
import android.content.pm.PackageManager

object IntentUtil {
    fun hasPackageInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
