package com.dorrenor.widget.toast

import android.os.Looper
import android.widget.Toast
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.utils.GlobalTool

/**
 * Short toasts on the app context, from any thread. An empty message shows nothing.
 */
object ToastHelper {

    fun show(msg: String?) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show()
        } else {
            GlobalTool.getMainHandler().post { show(msg) }
        }
    }

    fun showToast(msg: String?) = show(msg)

    /** The type names the toast's style; every type shows the same plain toast here. */
    fun showWithType(msg: String?, type: Int) = show(msg)

    fun showMessage(msg: String?, type: Int = 0) = showWithType(msg, type)
}
