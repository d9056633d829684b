package com.bralevex.library

import android.content.Context

object ToastHelper {
    fun show(context: Context, msg: String) = com.dorrenor.widget.toast.ToastHelper.show(msg)
}
