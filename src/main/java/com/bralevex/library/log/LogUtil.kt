/*
 * Thin wrappers over android.util.Log; the forms without a tag use the tag LogUtil, and a null
 * message is logged as an empty string.
 */
package com.bralevex.library.log

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun e(msg: String) = e(TAG, msg)

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "")
    }

    fun e(t: Throwable) {
        Log.e(TAG, t.message, t)
    }

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }
}
