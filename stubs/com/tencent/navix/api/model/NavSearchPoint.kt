// Stand-in for the Tencent navigation SDK: a start or end point of a route request.
package com.tencent.navix.api.model

class NavSearchPoint(val latitude: Double, val longitude: Double)
