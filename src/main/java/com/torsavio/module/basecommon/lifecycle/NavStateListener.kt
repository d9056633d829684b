package com.torsavio.module.basecommon.lifecycle

import com.tencent.navix.api.model.NavLocationInfo
import com.torsavio.library.map.entity.NavRoute

/** What the order map's navigation tells its screen. */
interface NavStateListener {
    fun onNavLocationInfoUpdate(navLocationInfo: NavLocationInfo?)

    /** An off-route re-plan succeeded. */
    fun onRerouteSuccess(routeList: MutableList<NavRoute>?)

    /** The planned routes; null when planning timed out. */
    fun onRouteCalculated(routeList: List<NavRoute>?)

    fun onRouteFailed()

    /** True for the overview, false when the map follows the car. */
    fun onZoomStateChanged(overall: Boolean)

    /** Full navigation closed. */
    fun onNavFinished()
}
