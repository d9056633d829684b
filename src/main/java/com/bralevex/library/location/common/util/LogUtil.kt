package com.bralevex.library.location.common.util

import android.util.Log

/** The location module's log. */
object LogUtil {
    fun write(msg: String) {
        Log.i("Location", msg)
    }
}
