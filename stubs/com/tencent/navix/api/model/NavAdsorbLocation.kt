// Stand-in for the Tencent navigation SDK: a fix snapped onto the route (timestamp in seconds).
package com.tencent.navix.api.model

class NavAdsorbLocation(val latitude: Double, val longitude: Double, val timestamp: Long)
