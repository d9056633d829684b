// Stand-in for the Tencent map SDK: the map model. Nothing is rendered; it keeps its overlays, camera and
// traffic flag for a reader, tells its listeners of camera moves, and reports loaded once its view is made.
package com.tencent.tencentmap.mapsdk.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polygon
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions

/**
 * Overlays live in one list in adding order, and the markers, polylines and polygons properties
 * filter it on each read; marker and polyline ids share one counter.
 */
class TencentMap internal constructor(private val view: View) {
    private var nextId = 0
    private val overlays = ArrayList<Any>()
    private val cameraListeners = ArrayList<OnCameraChangeListener>()
    private val loadedCallbacks = ArrayList<OnMapLoadedCallback>()
    var isLoaded = false
        private set
    var cameraPosition = CameraPosition(null, 10f)
        private set
    var isTrafficEnabled = false
    var myLocationEnabled = false
        private set
    val uiSettings = UiSettings()

    val markers get() = overlays.filterIsInstance<Marker>()
    val polylines get() = overlays.filterIsInstance<Polyline>()
    val polygons get() = overlays.filterIsInstance<Polygon>()

    fun addMarker(options: MarkerOptions) = Marker(this, "marker_${nextId++}", options).also { overlays.add(it) }

    fun addPolyline(options: PolylineOptions) = Polyline(this, "polyline_${nextId++}", options).also { overlays.add(it) }

    fun addPolygon(options: PolygonOptions) = Polygon(this, options).also { overlays.add(it) }

    internal fun removeOverlay(overlay: Any) {
        overlays.remove(overlay)
    }

    fun clearAllOverlays() = overlays.clear()

    fun moveCamera(update: CameraUpdate) {
        // Before its first layout the view takes the screen's size.
        val screen = view.resources.displayMetrics
        // The move is worked out at once, and every camera listener hears both callbacks before
        // moveCamera returns.
        cameraPosition = update.apply(cameraPosition, view.width.takeIf { it > 0 } ?: screen.widthPixels,
            view.height.takeIf { it > 0 } ?: screen.heightPixels)
        cameraListeners.toList().forEach {
            it.onCameraChange(cameraPosition)
            it.onCameraChangeFinished(cameraPosition)
        }
    }

    fun setMyLocationEnable(enable: Boolean) {
        myLocationEnabled = enable
    }

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) = cameraListeners.add(listener)

    fun removeOnCameraChangeListener(listener: OnCameraChangeListener) = cameraListeners.remove(listener)

    /** A callback added after loading is told on the next main-loop turn. */
    fun addOnMapLoadedCallback(callback: OnMapLoadedCallback) {
        loadedCallbacks.add(callback)
        // A callback removed before this post runs is skipped.
        if (isLoaded) Handler(Looper.getMainLooper()).post { if (loadedCallbacks.contains(callback)) callback.onMapLoaded() }
    }

    fun removeOnMapLoadedCallback(callback: OnMapLoadedCallback) = loadedCallbacks.remove(callback)

    internal fun loaded() {
        isLoaded = true
        loadedCallbacks.toList().forEach { it.onMapLoaded() }
    }

    internal fun destroy() {
        overlays.clear()
        cameraListeners.clear()
        loadedCallbacks.clear()
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)

        fun onCameraChangeFinished(position: CameraPosition?)
    }

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }
}
