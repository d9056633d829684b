// Stand-in for the Tencent map SDK: an area kept by the map until removed.
package com.tencent.tencentmap.mapsdk.maps.model

import com.tencent.gaya.foundation.api.interfaces.Removable
import com.tencent.tencentmap.mapsdk.maps.TencentMap

class Polygon internal constructor(private val map: TencentMap, val options: PolygonOptions) : Removable {
    override fun remove() = map.removeOverlay(this)
}
