// Stand-in for the Tencent map SDK: gesture and decoration settings; the stand-in draws nothing, so it keeps none.
package com.tencent.tencentmap.mapsdk.maps

@Suppress("UNUSED_PARAMETER")
class UiSettings {
    fun setRotateGesturesEnabled(enabled: Boolean) {}

    fun setTiltGesturesEnabled(enabled: Boolean) {}

    fun setLogoPositionWithMargin(position: Int, top: Int, bottom: Int, left: Int, right: Int) {}

    fun setScaleViewFadeEnable(enable: Boolean) {}

    fun setScaleViewPositionWithMargin(position: Int, top: Int, bottom: Int, left: Int, right: Int) {}
}
