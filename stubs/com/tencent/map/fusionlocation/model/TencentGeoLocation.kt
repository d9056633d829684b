// Stand-in for the Tencent location SDK: a fix as the navigator hands it on.
package com.tencent.map.fusionlocation.model

import com.tencent.map.geolocation.TencentLocation

class TencentGeoLocation(val location: TencentLocation?)
