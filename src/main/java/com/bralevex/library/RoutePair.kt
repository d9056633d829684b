package com.bralevex.library

import com.torsavio.library.map.entity.LatLon

data class RoutePair(val start: LatLon, val end: LatLon)
