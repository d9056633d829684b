// Stand-in for the Tencent map SDK: a camera move, worked out against the map's size.
package com.tencent.tencentmap.mapsdk.maps

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val apply: (CameraPosition, Int, Int) -> CameraPosition)
