// Stand-in for the Tencent navigation SDK: the car's place on the route being navigated.
package com.tencent.navix.api.model

class NavRouteLocation(val adsorbLocation: NavAdsorbLocation?)
