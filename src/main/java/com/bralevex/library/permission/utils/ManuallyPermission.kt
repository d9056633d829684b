package com.bralevex.library.permission.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** System settings pages where the user grants what the app may no longer ask for. */
object ManuallyPermission {
    fun gotoAppDetailSettingIntent(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    fun gotoLocationSetting(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
