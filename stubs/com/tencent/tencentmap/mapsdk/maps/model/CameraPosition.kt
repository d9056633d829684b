// Stand-in for the Tencent map SDK: where the camera looks and at what zoom.
package com.tencent.tencentmap.mapsdk.maps.model

class CameraPosition(@JvmField val target: LatLng?, @JvmField val zoom: Float)
