// Stand-in for the Tencent navigation SDK's driving navigator. No road network: a route is the straight line
// from start to end (haversine distance, 30 km/h for the time). A session, light (route progress only) or
// full (turn by turn, with speech), keeps its route; feedLocation() plays a device fix into it, and the
// navigator reports the snapped position, what is left, a re-plan when the car is off the line and the
// arrival, which ends the session.
package com.tencent.navix.api.navigator

import android.os.Handler
import android.os.Looper
import com.tencent.map.fusionlocation.model.TencentGeoLocation
import com.tencent.map.geolocation.TencentLocation
import com.tencent.navix.api.layer.NavigatorLayerRootDrive
import com.tencent.navix.api.location.LocationApi
import com.tencent.navix.api.model.NavAdsorbLocation
import com.tencent.navix.api.model.NavDriveRoute
import com.tencent.navix.api.model.NavError
import com.tencent.navix.api.model.NavLocationInfo
import com.tencent.navix.api.model.NavRouteLocation
import com.tencent.navix.api.model.NavRoutePlan
import com.tencent.navix.api.model.NavTTSInfo
import com.tencent.navix.api.observer.SimpleNavigatorDriveObserver
import com.tencent.navix.api.plan.DriveRoutePlanRequestCallback
import com.tencent.navix.api.plan.RoutePlanRequester
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.cos

class NavigatorDrive internal constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val observers = CopyOnWriteArrayList<SimpleNavigatorDriveObserver>()
    private val locations = LocationApi()
    private val planned = HashMap<String, NavDriveRoute>()
    private var nextRoute = 0
    var boundView: NavigatorLayerRootDrive? = null
        private set
    var currentRoute: NavDriveRoute? = null
        private set
    /** Full navigation runs. */
    var isNavigating = false
        private set
    var isLightNavigating = false
        private set
    var mainRoadType = 0
        private set
    var bridgeType = 0
        private set

    fun locationApi() = locations

    fun bindView(view: NavigatorLayerRootDrive?) {
        boundView = view
    }

    fun unbindView(view: NavigatorLayerRootDrive?) {
        if (boundView === view) boundView = null
    }

    fun registerObserver(observer: SimpleNavigatorDriveObserver) {
        observers.addIfAbsent(observer)
    }

    fun unregisterObserver(observer: SimpleNavigatorDriveObserver) {
        observers.remove(observer)
    }

    /** Answers on the main thread; points that name no place fail. */
    fun searchRoute(request: RoutePlanRequester, callback: DriveRoutePlanRequestCallback) {
        val start = request.start?.let { LatLng(it.latitude, it.longitude) }
        val end = request.end?.let { LatLng(it.latitude, it.longitude) }
        val route = if (start != null && end != null) plan(start, end) else null
        main.post {
            if (route == null) callback.onResultCallback(null, NavError(1, "起终点坐标无效"))
            else callback.onResultCallback(NavRoutePlan(listOf(route)), null)
        }
    }

    fun startNavigation(routeId: String?) = start(routeId, true)

    fun startLightNavigation(routeId: String?) = start(routeId, false)

    private fun start(routeId: String?, full: Boolean) {
        val route = planned[routeId] ?: return
        currentRoute = route
        isNavigating = full
        isLightNavigating = !full
        observers.forEach { it.onDidStartNavigation() }
        speak(String.format(Locale.US, "开始导航，全程%.1f公里，预计%d分钟", route.distance / 1000.0, route.time))
    }

    fun stopNavigation() {
        currentRoute ?: return
        currentRoute = null
        isNavigating = false
        isLightNavigating = false
        observers.forEach { it.onDidStopNavigation() }
    }

    fun switchMainRoad(type: Int) {
        mainRoadType = type
        observers.forEach { it.onParallelRoadChanged(mainRoadType, bridgeType) }
    }

    fun switchBridge(type: Int) {
        bridgeType = type
        observers.forEach { it.onParallelRoadChanged(mainRoadType, bridgeType) }
    }

    /** A device fix: location observers get it, and a running session is moved along its route. */
    @JvmOverloads
    fun feedLocation(latitude: Double, longitude: Double, direction: Double = 0.0) {
        locations.dispatch(TencentGeoLocation(TencentLocation(latitude, longitude, direction)))
        val fix = LatLng(latitude, longitude)
        var route = currentRoute ?: return
        var onRoute = snap(fix, route.points.first(), route.points.last())
        if (fix.distanceTo(onRoute) > OFF_ROUTE_METERS) {
            // The new route is planned at once, inside this call, from the fix to the old end,
            // whereas the SDK reroutes through a request whose answer comes later.
            route = plan(fix, route.points.last()) ?: return
            currentRoute = route
            onRoute = fix
            observers.forEach { it.onDidRerouteSucceed(listOf(route)) }
            speak(String.format(Locale.US, "已为您重新规划路线，全程%.1f公里", route.distance / 1000.0))
        }
        val info = NavLocationInfo(NavRouteLocation(
            NavAdsorbLocation(onRoute.latitude, onRoute.longitude, System.currentTimeMillis() / 1000)))
        observers.forEach { it.onNavLocationInfoUpdate(info) }
        val left = onRoute.distanceTo(route.points.last()).toLong()
        observers.forEach { it.onNavDataInfoUpdate(left.toInt(), minutes(left)) }
        if (left <= ARRIVE_METERS && currentRoute === route) {
            speak("已到达目的地附近，本次导航结束")
            observers.forEach { it.onDidArriveDestination() }
            stopNavigation()
        }
    }

    private fun speak(text: String) {
        if (isNavigating) observers.forEach { it.onPlayTTS(NavTTSInfo(text)) }
    }

    private fun plan(start: LatLng, end: LatLng): NavDriveRoute? {
        if (!start.isUsable() || !end.isUsable()) return null
        val distance = start.distanceTo(end).toLong()
        return NavDriveRoute("route_${nextRoute++}", listOf(start, end), distance, minutes(distance))
            .also { planned[it.routeId] = it }
    }

    /**
     * This rounds up at a fixed pace rather than using road or traffic data as the SDK does. For
     * example, 1200 m gives (1200 + 499) / 500 = 3 minutes.
     */
    private fun minutes(metres: Long) = ((metres + METRES_A_MINUTE - 1) / METRES_A_MINUTE).toInt()

    /** The nearest point of segment a-b, on a plane scaled by the fix's latitude. */
    private fun snap(p: LatLng, a: LatLng, b: LatLng): LatLng {
        val k = cos(Math.toRadians(p.latitude))
        val dx = (b.longitude - a.longitude) * k
        val dy = b.latitude - a.latitude
        val length = dx * dx + dy * dy
        val t = if (length == 0.0) 0.0
        else (((p.longitude - a.longitude) * k * dx + (p.latitude - a.latitude) * dy) / length).coerceIn(0.0, 1.0)
        return LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude))
    }

    private companion object {
        /**
         * These are fixed limits in metres; the SDK judges leaving the route and arriving by its
         * own rules, which these need not match.
         */
        const val OFF_ROUTE_METERS = 80
        const val ARRIVE_METERS = 50
        const val METRES_A_MINUTE = 500L
    }
}
