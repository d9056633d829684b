package com.bralevex.library

import android.app.Activity

object StatusBarHelper {
    /** [alpha] 0..255 replaces the colour's own; -1 keeps it. */
    fun setStatusBarColor(activity: Activity, color: Int, alpha: Int) {
        activity.window.statusBarColor = if (alpha in 0..255) (color and 0xFFFFFF) or (alpha shl 24) else color
    }
}
