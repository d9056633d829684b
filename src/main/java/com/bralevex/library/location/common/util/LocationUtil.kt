/*
 * Location helpers: whether the GPS provider is on, and which location permissions to ask for on
 * the running Android version.
 */
package com.bralevex.library.location.common.util

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Build

object LocationUtil {
    fun gpsIsOpen(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    /** The location permissions to hold; background location only where the system has it (API 29+). */
    fun setupPermissions(includeBackground: Boolean): Array<String> {
        // Fine and coarse are always in the list; TLocationManager passes false, so it checks only
        // these two.
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return if (includeBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Background location is a separate permission only from Android 10 on, so on older
            // versions the array keeps just the two.
            permissions + Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else permissions
    }
}
