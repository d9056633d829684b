// Stand-in for the Tencent map SDK: what a marker shows.
package com.tencent.tencentmap.mapsdk.maps.model

class MarkerOptions(val position: LatLng) {
    var icon: BitmapDescriptor? = null
        private set
    var rotation = 0f
        private set

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    fun rotation(rotation: Float) = apply { this.rotation = rotation }
}
