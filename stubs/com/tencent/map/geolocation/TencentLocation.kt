// Stand-in for the Tencent location SDK: one position fix.
package com.tencent.map.geolocation

open class TencentLocation(
    val latitude: Double,
    val longitude: Double,
    val direction: Double = 0.0
)
