package com.dorrenor.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/** A dialog at the bottom of the screen, full width, showing the given view. */
class BottomDialog(context: Context) : Dialog(context) {
    private var dialogView: View? = null

    fun setDialogView(view: View) {
        dialogView = view
        setContentView(view)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun getDialogView() = dialogView
}
