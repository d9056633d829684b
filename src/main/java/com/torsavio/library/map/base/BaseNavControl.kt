package com.torsavio.library.map.base

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DrawableRes
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.listeners.NavigationListener

/**
 * A map with a navigator. Light navigation shows the chosen route and its progress; full navigation is turn by
 * turn, bracketed by onNavStart and onNavClose.
 */
interface BaseNavControl : BaseMapControl {
    fun initNavigation(config: Any?): Boolean

    fun setNavigationListener(listener: NavigationListener)

    /** type 0 the start icon, 1 the end icon of the route; scale resizes the image. */
    fun setCustomNavImage(context: Context, @DrawableRes res: Int, type: Int, scale: Float)

    /** Light navigation on a route of the last calculateRoute, by id, or by index when the id is null. */
    fun startLightNavigation(routeIndex: Int, routeId: String?)

    /** Light navigation again on the route last chosen. */
    fun startLightNavigation()

    fun exitLightNavigation()

    fun startFullNavigation()

    fun exitFullNavigation()

    fun showRoute(visible: Boolean)

    fun setTrafficEnabled(enabled: Boolean)

    /** Moves onto the parallel main/side road of the given type (1 or 2). */
    fun switchMainRoad(type: Int)

    /** Moves onto the parallel road on or under a bridge of the given type (1 or 2). */
    fun switchBridge(type: Int)

    /** Overview of the points and the car, keeping the padding (pixels) free. */
    fun scaleToBestNavView(points: List<LatLon>, padding: Rect)

    /** Returns the marker's id. */
    fun addMarkerFromView(position: LatLon, view: View, extra: Any?): String?

    fun setMarkerAnchor(id: String, x: Float, y: Float)

    fun setMarkerVisible(id: String, visible: Boolean)

    fun removeMarker(id: String)
}
