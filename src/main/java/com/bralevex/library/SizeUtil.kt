package com.bralevex.library

import android.content.Context

object SizeUtil {
    fun px2sp(context: Context, px: Number): Float = px.toFloat() / context.resources.displayMetrics.scaledDensity
}
