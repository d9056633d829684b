// Stand-in for the Tencent navigation SDK: route request parameters.
package com.tencent.navix.api.model

class NavRouteReqParam {
    enum class TravelMode { TravelModeDriving }
}
