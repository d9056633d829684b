// Stand-in for the Tencent map SDK: an area's vertices and style.
package com.tencent.tencentmap.mapsdk.maps.model

/**
 * Only stores the values; addAll appends, so repeated calls add up.
 */
class PolygonOptions {
    val points = ArrayList<LatLng>()
    var level = 0
        private set
    var isClickable = false
        private set
    var fillColor = 0
        private set
    var strokeColor = 0
        private set
    var strokeWidth = 1f
        private set

    fun addAll(points: List<LatLng>) = apply { this.points.addAll(points) }

    fun level(level: Int) = apply { this.level = level }

    fun clickable(clickable: Boolean) = apply { isClickable = clickable }

    fun fillColor(color: Int) = apply { fillColor = color }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun strokeWidth(width: Float) = apply { strokeWidth = width }
}
