package com.torsavio.module.basecommon.extens

import com.bralevex.library.location.common.entity.VenusLocation
import com.torsavio.library.map.entity.LatLon

/** The coordinate system of a fix: the location service gives GCJ-02. */
fun getType(location: VenusLocation): String = "gcj02"

fun VenusLocation.toLatLon(): LatLon = LatLon(latitude, longitude)
