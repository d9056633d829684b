package com.torsavio.library.map.listeners

import com.torsavio.library.map.entity.NavRoute

/** Exactly one of the two is called, on the main thread. */
interface CalculateRouteCallback {
    fun onCalculateRouteFail(error: String?)

    fun onCalculateRouteSuccess(routes: List<NavRoute>?)
}
