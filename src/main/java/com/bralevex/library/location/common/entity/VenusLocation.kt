package com.bralevex.library.location.common.entity

/**
 * One location fix.
 */
class VenusLocation(val latitude: Double, val longitude: Double)
