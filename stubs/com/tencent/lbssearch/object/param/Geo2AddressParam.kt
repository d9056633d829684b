// Stand-in for the Tencent location search SDK: a reverse-geocoding request.
package com.tencent.lbssearch.`object`.param

import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class Geo2AddressParam(val location: LatLng) {
    var poiOptions: PoiOptions? = null
        private set

    fun setPoiOptions(options: PoiOptions) = apply { poiOptions = options }

    class PoiOptions {
        var radius = 0
            private set
        var policy = 0
            private set

        fun setRadius(radius: Int) = apply { this.radius = radius }

        fun setPolicy(policy: Int) = apply { this.policy = policy }
    }
}
