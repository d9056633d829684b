package com.bralevex.library

import android.os.SystemClock
import android.view.View

object ClickHelper {
    const val INTERVAL = 500L

    /** A second click within INTERVAL ms of the last one it ran is ignored. */
    fun bindClick(view: View, action: () -> Unit) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= INTERVAL) {
                last = now
                action()
            }
        }
    }
}
