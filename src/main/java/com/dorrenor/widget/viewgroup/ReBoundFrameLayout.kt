package com.dorrenor.widget.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A panel whose content keeps at least the height it is given. */
class ReBoundFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun setContentHeight(height: Float) {
        val child = getChildAt(0) ?: return
        if (child.minimumHeight != height.toInt()) child.minimumHeight = height.toInt()
    }
}
