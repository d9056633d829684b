// Stand-in for the Tencent navigation SDK: where the car is during navigation.
package com.tencent.navix.api.model

class NavLocationInfo(val mainRouteLocation: NavRouteLocation?)
