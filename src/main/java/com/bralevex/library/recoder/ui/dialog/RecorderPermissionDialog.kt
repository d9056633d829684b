/*
 * Builds an AlertDialog explaining the microphone need, with a settings button that runs the
 * listener and a cancel button that only dismisses.
 */
package com.bralevex.library.recoder.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import com.torsavio.module.basecommon.R

/** Tells why the recorder needs the microphone; its first button runs the listener. */
class RecorderPermissionDialog private constructor(activity: Activity) : AlertDialog(activity) {

    class Builder(private val activity: Activity) {
        private var canCancel = true
        private var listener: (() -> Unit)? = null

        fun setCanCancel(canCancel: Boolean) = apply { this.canCancel = canCancel }

        fun setListener(listener: () -> Unit) = apply { this.listener = listener }

        fun build(): RecorderPermissionDialog {
            // The listener is read once here, so calling setListener after build does not change
            // this dialog.
            val action = listener
            return RecorderPermissionDialog(activity).apply {
                setMessage(activity.getString(R.string.str_desc_of_recorder_permission))
                setCancelable(canCancel)
                // With no listener set, this button only dismisses the dialog.
                setButton(BUTTON_POSITIVE, activity.getString(R.string.btn_go_setting)) { _, _ -> action?.invoke() }
                setButton(BUTTON_NEGATIVE, activity.getString(R.string.btn_cancel)) { _, _ -> }
            }
        }
    }
}
