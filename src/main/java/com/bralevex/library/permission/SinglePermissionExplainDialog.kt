package com.bralevex.library.permission

import android.app.Activity
import android.app.AlertDialog
import com.torsavio.module.basecommon.R

/**
 * Tells why a permission is asked for; its one button goes on to the request.
 */
object SinglePermissionExplainDialog {
    fun show(activity: Activity, pc: PC, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(pc.title.ifEmpty { null })
            .setMessage(pc.content)
            .setCancelable(false)
            .setPositiveButton(R.string.str_i_known) { _, _ -> onConfirm() }
            .show()
    }
}
