package com.dorrenor.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/** A full-width dialog at the bottom of the screen that shows the view it is given. */
open class BottomDialog(context: Context) : Dialog(context) {
    private var dialogView: View? = null

    fun setDialogView(view: View) {
        dialogView = view
        setContentView(view)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun getDialogView(): View? = dialogView
}
