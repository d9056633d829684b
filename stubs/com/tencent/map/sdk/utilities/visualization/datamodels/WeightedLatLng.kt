// Stand-in for the Tencent map SDK: a point with a weight for a heat layer.
package com.tencent.map.sdk.utilities.visualization.datamodels

import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class WeightedLatLng(val point: LatLng, val intensity: Double)
