package com.bralevex.library

import com.bralevex.library.location.common.entity.VenusLocation
import com.tencent.navix.api.model.NavAdsorbLocation

/** The navigator's road-snapped fix as the app's location. */
object LocationConverter {
    fun convert(location: NavAdsorbLocation) = VenusLocation(location.latitude, location.longitude, location.timestamp * 1000)
}
