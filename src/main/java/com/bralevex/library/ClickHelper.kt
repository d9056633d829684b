package com.bralevex.library

import android.os.SystemClock
import android.view.View

object ClickHelper {
    /** A second click within 500 ms of the last one it ran is ignored. */
    fun bindClick(view: View, action: () -> Unit) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= 500) {
                last = now
                action()
            }
        }
    }
}
