/*
 * Wraps a Tencent MapView for the app's map interface: markers, polylines, camera moves, route
 * planning through the drive navigator, and lifecycle calls forwarded to the view. Subclasses
 * create the view and pass it to attach. Until then, map calls find a null map and do nothing, and
 * loaded callbacks wait in a list. A successful calculateRoute stores its routes in plannedRoutes,
 * where subclasses pick from them.
 */
package com.bralevex.library.tencent

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import com.tencent.navix.api.NavigatorZygote
import com.tencent.navix.api.model.NavDriveRoute
import com.tencent.navix.api.model.NavError
import com.tencent.navix.api.model.NavRoutePlan
import com.tencent.navix.api.model.NavRouteReqParam
import com.tencent.navix.api.model.NavSearchPoint
import com.tencent.navix.api.navigator.NavigatorDrive
import com.tencent.navix.api.plan.DriveRoutePlanOptions
import com.tencent.navix.api.plan.DriveRoutePlanRequestCallback
import com.tencent.navix.api.plan.RoutePlanRequester
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import com.torsavio.library.map.base.BaseMapControl
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.TripInfo
import com.torsavio.library.map.listeners.CalculateRouteCallback
import com.torsavio.library.map.listeners.OnMapLoadedCallback

/** The Tencent map work both controllers share: overlays, camera and route planning through the navigator. */
abstract class TtBaseMapController(protected val context: Context) : BaseMapControl {
    /**
     * Set by attach, and null until a subclass's initMapView has run.
     */
    protected var mapView: MapView? = null
    /**
     * Holds callbacks registered before a view exists; attach moves them onto the map and empties
     * the list.
     */
    private val loadedCallbacks = ArrayList<OnMapLoadedCallback>()
    /** The routes of the last successful calculateRoute. */
    protected var plannedRoutes: List<NavRoute> = emptyList()

    val map: TencentMap? get() = mapView?.map

    /**
     * Looked up through NavigatorZygote on every access, not cached here.
     */
    protected val navigator: NavigatorDrive
        get() = NavigatorZygote.with(context).navigator(NavigatorDrive::class.java)

    protected fun attach(view: MapView) {
        mapView = view
        // mapView is already set at this point, so any registration made after attach goes
        // straight to the map instead of into this list.
        loadedCallbacks.forEach { addLoadedCallback(view.map, it) }
        loadedCallbacks.clear()
    }

    private fun addLoadedCallback(map: TencentMap, callback: OnMapLoadedCallback) =
        map.addOnMapLoadedCallback { callback.onMapLoaded() }

    override fun registerMapLoadedCallback(callback: OnMapLoadedCallback) {
        // Once a view is attached the callback goes straight onto the map; before that it is
        // queued for attach.
        map?.let { addLoadedCallback(it, callback) } ?: loadedCallbacks.add(callback)
    }

    override fun addMarkerFromBitmap(position: LatLon, icon: Bitmap) =
        addMarker(position, BitmapDescriptorFactory.fromBitmap(icon))

    fun addMarkerFromView(position: LatLon, view: View, extra: Any?) =
        addMarker(position, BitmapDescriptorFactory.fromView(view))

    /**
     * Returns the new marker's id, or null when no map exists yet; the other marker methods find
     * markers by this id.
     */
    private fun addMarker(position: LatLon, icon: BitmapDescriptor) =
        map?.addMarker(MarkerOptions(position.toLatLng()).icon(icon))?.id

    /**
     * Searches the map's markers in order; an unknown id makes the setters and removeMarker do
     * nothing.
     */
    private fun marker(id: String) = map?.markers?.firstOrNull { it.id == id }

    fun setMarkerAnchor(id: String, x: Float, y: Float) {
        marker(id)?.setAnchor(x, y)
    }

    fun setMarkerVisible(id: String, visible: Boolean) {
        marker(id)?.isVisible = visible
    }

    fun removeMarker(id: String) {
        marker(id)?.remove()
    }

    /**
     * Takes the line's width and colours from the trip and returns the polyline id, or null with
     * no map.
     */
    override fun addPolyline(trip: TripInfo) = map?.addPolyline(
        PolylineOptions().addAll(trip.points.map { it.toLatLng() }).width(trip.width.toFloat()).colors(trip.colors)
    )?.id

    override fun moveMapToLocation(position: LatLon, animate: Boolean) {
        map?.moveCamera(CameraUpdateFactory.newLatLng(position.toLatLng()))
    }

    override fun scaleToBestMapView(points: List<LatLon>, padding: Rect) {
        // An empty list has no bounds, so the camera stays where it is.
        if (points.isEmpty()) return
        map?.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(points.map { it.toLatLng() },
            padding.left, padding.right, padding.top, padding.bottom))
    }

    override fun calculateRoute(start: LatLon, end: LatLon, wayPoints: List<LatLon>?, type: Int,
                                callback: CalculateRouteCallback) {
        // The request carries the start and end points and asks for several alternative driving
        // routes.
        val request = RoutePlanRequester.newBuilder(NavRouteReqParam.TravelMode.TravelModeDriving)
            .options(DriveRoutePlanOptions.newBuilder().multiRoute(true).build())
            .start(NavSearchPoint(start.lat, start.lon))
            .end(NavSearchPoint(end.lat, end.lon))
            .build()
        navigator.searchRoute(request, object : DriveRoutePlanRequestCallback {
            override fun onResultCallback(plan: NavRoutePlan<NavDriveRoute>?, error: NavError?) {
                val routes = plan?.routes?.map { it.toNavRoute() }
                // An error, a null plan or an empty route list all count as failure, and failure
                // leaves plannedRoutes as it was.
                if (error != null || routes.isNullOrEmpty()) {
                    callback.onCalculateRouteFail(error?.message ?: "未找到路线")
                } else {
                    // Stored before the callback, so a callback that picks a route by index or id
                    // already sees them.
                    plannedRoutes = routes
                    callback.onCalculateRouteSuccess(routes)
                }
            }
        })
    }

    override fun onCreate() {}

    /**
     * Each lifecycle call is passed to the view and skipped while no view exists.
     */
    override fun onStart() {
        mapView?.onStart()
    }

    override fun onResume() {
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
    }

    override fun onDestroy() {
        mapView?.onDestroy()
    }

    protected fun LatLon.toLatLng() = LatLng(lat, lon)

    protected fun NavDriveRoute.toNavRoute() = NavRoute().also {
        it.routeId = routeId
        it.points = points.map { p -> LatLon(p.latitude, p.longitude) }
        it.distance = distance
        // The navigator's time is multiplied by 60, so 25 becomes 1500 in NavRoute.time.
        it.time = time * 60
    }
}
