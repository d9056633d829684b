// Stand-in for the Tencent navigation SDK: a planned driving route (distance in metres, time in minutes).
package com.tencent.navix.api.model

import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class NavDriveRoute(val routeId: String, val points: List<LatLng>, val distance: Long, val time: Int)
