// Stand-in for the Tencent navigation SDK: the layout placeholder of the navigation view; inflate() puts a
// NavigatorLayerRootDrive inside it.
package com.tencent.navix.api.layer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tencent.navix.api.model.NavRouteReqParam

class NavigatorViewStub @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mode: NavRouteReqParam.TravelMode? = null
        private set
    var navigatorView: NavigatorLayerRootDrive? = null
        private set

    fun setTravelMode(mode: NavRouteReqParam.TravelMode) {
        this.mode = mode
    }

    fun inflate() = navigatorView ?: NavigatorLayerRootDrive(context).also {
        navigatorView = it
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
