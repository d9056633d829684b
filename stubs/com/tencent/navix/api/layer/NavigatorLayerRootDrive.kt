// Stand-in for the Tencent navigation SDK: the navigation view, a map view that also holds the navigation
// layers and settings; nothing is drawn.
package com.tencent.navix.api.layer

import android.content.Context
import com.tencent.navix.api.config.LocatorStyleConfig
import com.tencent.navix.api.config.RouteMarkerStyleConfig
import com.tencent.navix.api.map.MapApi
import com.tencent.navix.api.model.NavMode
import com.tencent.navix.ui.NavigatorLayerViewDrive
import com.tencent.tencentmap.mapsdk.maps.MapView

class NavigatorLayerRootDrive(context: Context) : MapView(context) {
    val mapApi: MapApi get() = map
    var currentNavMode = NavMode.MODE_OVERVIEW
        private set
    var locatorStyle: LocatorStyleConfig? = null
        private set
    var routeMarkerStyle: RouteMarkerStyleConfig? = null
        private set

    fun addViewLayer(layer: NavigatorLayerViewDrive?) = layer?.let { addView(it) }

    fun removeViewLayer(layer: NavigatorLayerViewDrive?) = layer?.let { removeView(it) }

    fun setLocatorStyleConfig(config: LocatorStyleConfig) {
        locatorStyle = config
    }

    fun setRouteMarkerStyleConfig(config: RouteMarkerStyleConfig) {
        routeMarkerStyle = config
    }

    fun setNavMode(mode: NavMode) {
        currentNavMode = mode
    }

    fun setTrafficEnabled(enabled: Boolean) {
        map.isTrafficEnabled = enabled
    }

    fun onRestart() {}
}
