// Stand-in for the Tencent map SDK: a line's points and style.
package com.tencent.tencentmap.mapsdk.maps.model

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 1f
        private set
    var colors: List<Int> = emptyList()
        private set

    fun addAll(points: List<LatLng>) = apply { this.points.addAll(points) }

    fun width(width: Float) = apply { this.width = width }

    fun colors(colors: List<Int>) = apply { this.colors = colors }
}
