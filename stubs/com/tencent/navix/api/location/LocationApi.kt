// Stand-in for the Tencent navigation SDK: hands each fix the navigator is fed to its observers.
package com.tencent.navix.api.location

import com.tencent.map.fusionlocation.model.TencentGeoLocation
import java.util.concurrent.CopyOnWriteArrayList

class LocationApi internal constructor() {
    private val observers = CopyOnWriteArrayList<GeoLocationObserver>()

    @Suppress("UNUSED_PARAMETER")
    fun addLocationObserver(observer: GeoLocationObserver, intervalMs: Int) {
        observers.addIfAbsent(observer)
    }

    fun removeLocationObserver(observer: GeoLocationObserver) {
        observers.remove(observer)
    }

    internal fun dispatch(location: TencentGeoLocation) = observers.forEach { it.onGeoLocationChanged(location) }
}
