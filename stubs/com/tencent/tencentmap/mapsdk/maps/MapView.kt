// Stand-in for the Tencent map SDK: the map view. It draws nothing; its map is ready on the next main-loop turn.
package com.tencent.tencentmap.mapsdk.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

open class MapView(context: Context) : FrameLayout(context) {
    val map = TencentMap(this)
    private var destroyed = false

    init {
        Handler(Looper.getMainLooper()).post { if (!destroyed) map.loaded() }
    }

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {
        destroyed = true
        map.destroy()
    }
}
