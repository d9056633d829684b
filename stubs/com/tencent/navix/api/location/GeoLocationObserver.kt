// Stand-in for the Tencent navigation SDK: receives the navigator's position fixes.
package com.tencent.navix.api.location

import com.tencent.map.fusionlocation.model.TencentGeoLocation

open class GeoLocationObserver {
    open fun onGeoLocationChanged(location: TencentGeoLocation?) {}
}
