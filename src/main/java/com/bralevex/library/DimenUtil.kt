package com.bralevex.library

import android.content.Context

object DimenUtil {
    fun dp2px(context: Context, dp: Float): Number = dp * context.resources.displayMetrics.density
}
