/*
 * Drives Tencent navigation inside a NavigatorViewStub. It inflates the view, binds the navigator
 * to it, runs light or full navigation on a chosen route and relays navigator events to the app's
 * listeners. The full flag tells the observer which kind of session is running, so start, stop and
 * remaining-distance events reach the full-navigation callbacks only during full navigation. Light
 * navigation and reroutes draw the route as a polyline with optional end icons, and clearRoute
 * removes them. startFullNavigation uses the route set by an earlier startLightNavigation or
 * reroute.
 */
package com.bralevex.library.tencent

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import androidx.fragment.app.FragmentActivity
import com.tencent.navix.api.layer.NavigatorLayerRootDrive
import com.tencent.navix.api.layer.NavigatorViewStub
import com.tencent.navix.api.model.NavDriveRoute
import com.tencent.navix.api.model.NavLocationInfo
import com.tencent.navix.api.model.NavMode
import com.tencent.navix.api.model.NavRouteReqParam
import com.tencent.navix.api.model.NavTTSInfo
import com.tencent.navix.api.observer.SimpleNavigatorDriveObserver
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import com.torsavio.library.map.base.BaseNavControl
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.RoadInfo
import com.torsavio.library.map.listeners.NavigationListener

/** The Tencent navigation view in the given stub, with the application's navigator. */
class TtNavController(activity: FragmentActivity, private val stub: NavigatorViewStub) :
    TtBaseMapController(activity), BaseNavControl {
    private var listener: NavigationListener? = null
    private var locationInfoListener: ((NavLocationInfo?) -> Unit)? = null
    private var rerouteListener: ((MutableList<NavRoute>?) -> Unit)? = null
    /**
     * Set by initNavigation; onDestroy undoes the binding only when this is true.
     */
    private var navigatorBound = false
    /**
     * Holds the route last chosen or rerouted to; both start methods return early while it is
     * null.
     */
    private var route: NavRoute? = null
    /**
     * True from startFullNavigation until that session stops, or until arrival.
     */
    private var full = false
    /**
     * Slot 0 holds the start icon and slot 1 the end icon; either may stay null, and drawRoute
     * skips empty slots.
     */
    private val icons = arrayOfNulls<Bitmap>(2)
    private var routeLine: Polyline? = null
    /**
     * Markers for the route ends, removed together with the line in clearRoute.
     */
    private val routeEnds = ArrayList<Marker>()

    private val root: NavigatorLayerRootDrive? get() = stub.navigatorView

    /**
     * A single observer instance, so onDestroy unregisters the same object that initNavigation
     * registered.
     */
    private val observer = object : SimpleNavigatorDriveObserver() {
        override fun onDidStartNavigation() {
            // Light sessions start too, but only full navigation reports onNavStart.
            if (full) listener?.onNavStart()
        }

        override fun onDidStopNavigation() {
            if (full) {
                // Cleared before the listener call, so events from any later light session go to
                // the non-full callbacks.
                full = false
                listener?.onNavClose()
            }
        }

        override fun onPlayTTS(info: NavTTSInfo?) {
            info?.let { listener?.onTtsCallback(it.content) }
        }

        override fun onNavLocationInfoUpdate(info: NavLocationInfo?) {
            locationInfoListener?.invoke(info)
        }

        // Full navigation reports through onRemainingDistanceAndTime, and light navigation through
        // onLeftDistanceAndTime.
        override fun onNavDataInfoUpdate(leftDistance: Int, leftTime: Int) {
            if (full) listener?.onRemainingDistanceAndTime(leftDistance, leftTime)
            else listener?.onLeftDistanceAndTime(leftDistance, leftTime)
        }

        override fun onDidRerouteSucceed(routes: List<NavDriveRoute>) {
            val list = routes.map { it.toNavRoute() }.toMutableList()
            // The first new route becomes current and is redrawn; an empty list draws nothing but
            // still notifies the listener.
            list.firstOrNull()?.let { drawRoute(it) }
            rerouteListener?.invoke(list)
        }

        override fun onDidArriveDestination() {
            // The session ends by itself after arrival; the listener closes full navigation.
            full = false
            listener?.onArriveDestination()
        }

        override fun onParallelRoadChanged(mainRoadType: Int, bridgeType: Int) {
            listener?.onParallelRoad(RoadInfo(mainRoadType, bridgeType))
        }
    }

    fun setOnNavLocationInfoUpdateListener(listener: (NavLocationInfo?) -> Unit) {
        locationInfoListener = listener
    }

    /** Called after an off-route re-plan, with the new routes. */
    fun setOnRerouteDidSucceedListener(listener: (MutableList<NavRoute>?) -> Unit) {
        rerouteListener = listener
    }

    override fun initMapView() {
        if (mapView != null) return
        stub.setTravelMode(NavRouteReqParam.TravelMode.TravelModeDriving)
        attach(stub.inflate())
    }

    override fun initNavigation(config: Any?): Boolean {
        // Without an inflated view the navigator cannot be bound, so this returns false and
        // registers nothing.
        val view = root ?: return false
        navigator.bindView(view)
        navigator.registerObserver(observer)
        navigatorBound = true
        return true
    }

    override fun setNavigationListener(listener: NavigationListener) {
        this.listener = listener
    }

    override fun setCustomNavImage(context: Context, res: Int, type: Int, scale: Float) {
        val bitmap = BitmapFactory.decodeResource(context.resources, res) ?: return
        // Type 0 sets the start icon and any other type sets the end icon, used at the next
        // drawRoute. Each side is kept at least 1 pixel, so a 40x30 bitmap at scale 0.02 becomes
        // 1x1.
        icons[if (type == 0) 0 else 1] = Bitmap.createScaledBitmap(bitmap,
            (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }

    override fun startLightNavigation(routeIndex: Int, routeId: String?) {
        // A non-null routeId that matches wins; otherwise routeIndex picks from plannedRoutes. If
        // neither matches, for example id null and index 5 with three routes, nothing changes.
        val chosen = plannedRoutes.firstOrNull { routeId != null && it.routeId == routeId }
            ?: plannedRoutes.getOrNull(routeIndex) ?: return
        route = chosen
        startLightNavigation()
    }

    override fun startLightNavigation() {
        val current = route ?: return
        full = false
        // full is cleared before starting, so the observer treats this session as light.
        navigator.startLightNavigation(current.routeId)
        drawRoute(current)
    }

    override fun exitLightNavigation() {
        // Stops only a running light session, but the drawn route is cleared either way.
        if (navigator.isLightNavigating) navigator.stopNavigation()
        clearRoute()
    }

    override fun startFullNavigation() {
        val current = route ?: return
        full = true
        navigator.startNavigation(current.routeId)
        // Full navigation switches to north-up 2D and reports zoom status 2 to the listener.
        root?.setNavMode(NavMode.MODE_2D_TOWARDS_NORTH)
        listener?.onZoomStatusChanged(2)
    }

    override fun exitFullNavigation() {
        // Stops only while full is set; the flag itself is cleared later, in onDidStopNavigation.
        if (full) navigator.stopNavigation()
    }

    override fun showRoute(visible: Boolean) {
        routeLine?.isVisible = visible
        routeEnds.forEach { it.isVisible = visible }
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        root?.setTrafficEnabled(enabled)
    }

    override fun switchMainRoad(type: Int) = navigator.switchMainRoad(type)

    override fun switchBridge(type: Int) = navigator.switchBridge(type)

    override fun scaleToBestNavView(points: List<LatLon>, padding: Rect) {
        // The listener's cached position, when it gives one, joins the points so it stays in view;
        // with no points at all, nothing moves.
        val all = points + listOfNotNull(listener?.getCacheLatLon())
        if (all.isEmpty()) return
        // Switches to overview mode before the camera moves, then reports zoom status 1.
        root?.setNavMode(NavMode.MODE_OVERVIEW)
        map?.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(all.map { it.toLatLng() },
            padding.left, padding.right, padding.top, padding.bottom))
        listener?.onZoomStatusChanged(1)
    }

    override fun onDestroy() {
        if (navigatorBound) {
            navigator.unregisterObserver(observer)
            // Navigation is stopped only while the navigator is still bound to this controller's
            // view, so a navigator bound to another view keeps its session.
            if (navigator.boundView === root) navigator.stopNavigation()
            navigator.unbindView(root)
        }
        // The view itself is destroyed last, in the base class.
        super.onDestroy()
    }

    private fun drawRoute(newRoute: NavRoute) {
        // The route becomes current before the old overlays are cleared, so a route with no points
        // is still current even though nothing is drawn.
        route = newRoute
        clearRoute()
        val points = newRoute.points?.map { it.toLatLng() } ?: return
        val m = map ?: return
        // Drawn at width 15 in a single green colour.
        routeLine = m.addPolyline(PolylineOptions().addAll(points).width(ROUTE_WIDTH).colors(listOf(ROUTE_COLOR)))
        icons.forEachIndexed { i, icon ->
            icon ?: return@forEachIndexed
            // Icon 0 marks the first point and icon 1 the last.
            val at = if (i == 0) points.first() else points.last()
            routeEnds.add(m.addMarker(MarkerOptions(at).icon(BitmapDescriptorFactory.fromBitmap(icon))))
        }
    }

    private fun clearRoute() {
        routeLine?.remove()
        routeLine = null
        routeEnds.forEach { it.remove() }
        routeEnds.clear()
    }

    private companion object {
        const val ROUTE_WIDTH = 15f
        val ROUTE_COLOR = Color.rgb(0, 170, 80)
    }
}
