// Stand-in for the Tencent map SDK: a marker icon; it keeps the bitmap, or the view it would be drawn from.
package com.tencent.tencentmap.mapsdk.maps.model

import android.graphics.Bitmap
import android.view.View

class BitmapDescriptor(val bitmap: Bitmap?, val view: View? = null)
