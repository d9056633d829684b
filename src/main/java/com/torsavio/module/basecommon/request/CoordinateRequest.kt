package com.torsavio.module.basecommon.request

/** Where the driver is when work starts or stops. */
data class CoordinateRequest(val longitude: Double?, val latitude: Double?, val type: String?)
