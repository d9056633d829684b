package com.bralevex.library

import android.app.Activity
import android.app.AlertDialog

object HintDialogHelper {
    /** A message with one button, which closes the dialog and runs onConfirm. */
    fun showOneHintButtonConfirmDialog(activity: Activity, msg: String, positive: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(positive) { _, _ -> onConfirm() }.show()
    }
}
