package com.torsavio.module.basecommon.config

/** The start and end handed to an outside navigator. */
object NavigationConfig {
    var startLat: Double? = null
    var startLon: Double? = null
    var startPoiName: String? = null
    var endLat: Double? = null
    var endLon: Double? = null
    var endPoiName: String? = null
    var mode = Coordinate.GCJ02
}
