package com.dorrenor.widget.dialog.loading

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.torsavio.module.basecommon.R

object LoadingDialogHelper {
    /** A loading dialog, not shown yet; without a message it shows the default one. */
    fun loadingDialog(activity: Activity, msg: String?): Dialog = Dialog(activity).apply {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
        msg?.let { findViewById<TextView>(R.id.tv_loading_msg).text = it }
    }
}
