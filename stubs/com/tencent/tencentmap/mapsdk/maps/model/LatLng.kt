// Stand-in for the Tencent map SDK: a coordinate (GCJ-02), compared by value.
package com.tencent.tencentmap.mapsdk.maps.model

import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

data class LatLng(val latitude: Double, val longitude: Double) {

    internal fun isUsable() = abs(latitude) <= 90 && abs(longitude) <= 180 && !(latitude == 0.0 && longitude == 0.0)

    /** Haversine distance in metres. */
    internal fun distanceTo(other: LatLng): Double {
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLon = Math.toRadians(other.longitude - longitude)
        val a = sin(dLat / 2).let { it * it } + cos(Math.toRadians(latitude)) *
                cos(Math.toRadians(other.latitude)) * sin(dLon / 2).let { it * it }
        return 2 * 6371000 * asin(sqrt(a))
    }
}
