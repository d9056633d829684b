/*
 * AlertDialog that shows the backend's tired-driving message, with one acknowledgement button
 * handled by PreventTiredCloseClickListener.
 */
package com.torsavio.module.basecommon.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle

/** The warning against driving tired, with the backend's message. */
class PreventTiredDialog(activity: Activity, alertMessage: String?) : AlertDialog(activity) {
    init {
        setTitle("疲劳驾驶提醒")
        setMessage(alertMessage)
        setButton(BUTTON_POSITIVE, "我知道了", null as DialogInterface.OnClickListener?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The buttons exist only after super.onCreate; replacing the view's listener sends the
        // click through PreventTiredCloseClickListener instead of the dialog's own handler.
        getButton(BUTTON_POSITIVE).setOnClickListener(PreventTiredCloseClickListener(this))
    }
}
