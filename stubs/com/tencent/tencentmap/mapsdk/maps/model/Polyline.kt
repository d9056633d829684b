// Stand-in for the Tencent map SDK: a line kept by the map until removed.
package com.tencent.tencentmap.mapsdk.maps.model

import com.tencent.gaya.foundation.api.interfaces.Removable
import com.tencent.tencentmap.mapsdk.maps.TencentMap

class Polyline internal constructor(private val map: TencentMap, val id: String, val options: PolylineOptions) : Removable {
    var isVisible = true

    override fun remove() = map.removeOverlay(this)
}
