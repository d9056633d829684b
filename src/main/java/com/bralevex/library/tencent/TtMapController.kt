/*
 * Creates a MapView on the first initMapView, adds it to the container at full size and attaches
 * it to the base controller.
 */
package com.bralevex.library.tencent

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.tencentmap.mapsdk.maps.MapView

/** A Tencent map filling the given container. */
class TtMapController(activity: Activity, private val container: FrameLayout) : TtBaseMapController(activity) {

    override fun initMapView() {
        // Repeat calls keep the existing view.
        if (mapView != null) return
        val view = MapView(context)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        attach(view)
    }
}
