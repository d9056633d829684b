package com.bralevex.library.location.common.entity

/**
 * One location fix: where, when it was fixed (locationTime) and when the device took it
 * (deviceTime), both in ms; mark is the fix's integrity tag; aoiName the place it is in, when known.
 */
class VenusLocation(
    val latitude: Double,
    val longitude: Double,
    val locationTime: Long = 0L,
    val deviceTime: Long = 0L
) {
    var mark: String? = null
    var aoiName: String? = null

    override fun toString() = "VenusLocation($latitude,$longitude locationTime=$locationTime deviceTime=$deviceTime)"
}
