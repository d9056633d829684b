// Stand-in for the Tencent map SDK: a marker kept by the map until removed.
package com.tencent.tencentmap.mapsdk.maps.model

import com.tencent.gaya.foundation.api.interfaces.Removable
import com.tencent.tencentmap.mapsdk.maps.TencentMap

class Marker internal constructor(private val map: TencentMap, val id: String, val options: MarkerOptions) : Removable {
    var isVisible = true
    var anchorX = 0.5f
        private set
    var anchorY = 1f
        private set

    val position get() = options.position

    fun setAnchor(x: Float, y: Float) {
        anchorX = x
        anchorY = y
    }

    override fun remove() = map.removeOverlay(this)
}
