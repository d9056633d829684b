package com.torsavio.library.map.entity

/** A line to draw: its points, width in pixels and colours. */
class TripInfo(val points: List<LatLon>, val width: Double, val colors: List<Int>)
