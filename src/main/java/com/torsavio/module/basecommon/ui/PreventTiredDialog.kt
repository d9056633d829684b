package com.torsavio.module.basecommon.ui

import android.app.Activity
import android.app.AlertDialog

/** The warning against driving tired, with the backend's message. */
class PreventTiredDialog(activity: Activity, alertMessage: String?) : AlertDialog(activity) {
    init {
        setTitle("疲劳驾驶提醒")
        setMessage(alertMessage)
        setButton(BUTTON_POSITIVE, "我知道了") { _, _ -> dismiss() }
    }
}
