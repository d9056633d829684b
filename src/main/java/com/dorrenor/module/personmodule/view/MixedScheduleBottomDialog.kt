package com.dorrenor.module.personmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.dialog.BottomDialog

/** Explains mixed dispatch; onResult gets true for the confirm button, false for any other way out. */
class MixedScheduleBottomDialog(context: Context, onResult: (Boolean) -> Unit) : BottomDialog(context) {
    private var agreed = false

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_mixed_schedule, null)
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            agreed = true
            dismiss()
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        setDialogView(view)
        setOnDismissListener { onResult(agreed) }
    }
}
