package com.torsavio.library.map.entity

import kotlin.math.abs

data class LatLon(val lat: Double, val lon: Double) {
    /** Out of range, not a number, or the 0/0 that a missing coordinate becomes. */
    fun isIllegal() = lat.isNaN() || lon.isNaN() || abs(lat) > 90 || abs(lon) > 180 || (lat == 0.0 && lon == 0.0)
}
