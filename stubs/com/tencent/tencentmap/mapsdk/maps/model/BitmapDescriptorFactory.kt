// Stand-in for the Tencent map SDK: makes marker icons.
package com.tencent.tencentmap.mapsdk.maps.model

import android.graphics.Bitmap
import android.view.View

object BitmapDescriptorFactory {
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap)

    fun fromView(view: View) = BitmapDescriptor(null, view)
}
