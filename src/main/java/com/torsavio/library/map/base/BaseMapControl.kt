package com.torsavio.library.map.base

import android.graphics.Bitmap
import android.graphics.Rect
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.TripInfo
import com.torsavio.library.map.listeners.CalculateRouteCallback
import com.torsavio.library.map.listeners.OnMapLoadedCallback

/** A map: markers, lines, camera and route planning, with the screen's lifecycle passed on. */
interface BaseMapControl {
    /** Called once, on the main thread, when the map is ready; may be registered before initMapView. */
    fun registerMapLoadedCallback(callback: OnMapLoadedCallback)

    fun initMapView()

    /** Returns the marker's id. */
    fun addMarkerFromBitmap(position: LatLon, icon: Bitmap): String?

    fun addPolyline(trip: TripInfo): String?

    fun moveMapToLocation(position: LatLon, animate: Boolean = false)

    /** Fits the camera to the points, keeping the padding (pixels) free. */
    fun scaleToBestMapView(points: List<LatLon>, padding: Rect)

    /** Plans driving routes; type is the caller's route kind (1, -1 or 2), which the Tencent controllers plan alike. */
    fun calculateRoute(start: LatLon, end: LatLon, wayPoints: List<LatLon>?, type: Int, callback: CalculateRouteCallback)

    fun onCreate()

    fun onStart()

    fun onResume()

    fun onPause()

    fun onStop()

    fun onDestroy()
}
