package com.bralevex.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The permission to draw over other apps, which the floating status window needs. */
object PermissionUtil {
    interface Callback {
        fun onGranted() {}
    }

    fun isGranted(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** Already granted: the callback at once; else the system settings page that grants it. */
    fun request(activity: Activity, callback: Callback) {
        if (isGranted(activity)) return callback.onGranted()
        activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
    }
}
