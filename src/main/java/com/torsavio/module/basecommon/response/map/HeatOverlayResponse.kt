package com.torsavio.module.basecommon.response.map

/** The demand areas around a point. */
data class HeatOverlayResponse(val area: List<HeatOverlay>?) {
    /** [vertex] is "lng,lat#lng,lat…"; [heatLv] runs from 1 to 4. */
    data class HeatOverlay(val vertex: String?, val demandCount: Int?, val heatLv: Int)
}
