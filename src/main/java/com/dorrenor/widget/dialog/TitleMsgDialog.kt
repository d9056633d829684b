/*
 * Wraps an AlertDialog that its Builder sets up with a title, an HTML message, a plain negative
 * button and an optional positive text colour. build attaches the positive button, whose click
 * passes "positive" and the wrapper to the listener.
 */
package com.dorrenor.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.Html

/** A titled message (HTML) with a negative and a positive button; either button closes it. */
class TitleMsgDialog private constructor(private val dialog: AlertDialog, private val positiveColor: Int?) {

    fun show() {
        dialog.show()
        // The colour is set after show because the button only exists once the dialog is shown.
        positiveColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it) }
    }

    fun interface OnButtonClickListener {
        fun onClick(type: String, dialog: TitleMsgDialog)
    }

    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)
        private var positiveColor: Int? = null
        private var positiveText = ""
        private var listener: OnButtonClickListener? = null

        fun setTitle(title: String) = apply { builder.setTitle(title) }

        fun setMessage(message: String) = apply { builder.setMessage(Html.fromHtml(message)) }

        fun setNegativeText(text: String) = apply { builder.setNegativeButton(text, null) }

        fun setPositiveTextColor(color: Int) = apply { positiveColor = color }

        fun setPositiveText(text: String) = apply { positiveText = text }

        fun setPositiveClickListener(listener: OnButtonClickListener) = apply { this.listener = listener }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun build(): TitleMsgDialog {
            var dialog: TitleMsgDialog? = null
            // positiveText is read here, so setPositiveText after build has no effect; the
            // listener field is read at click time.
            builder.setPositiveButton(positiveText) { _, _ -> listener?.onClick("positive", dialog!!) }
            // also sets the captured variable before build returns, so by any click dialog!! holds
            // the wrapper.
            return TitleMsgDialog(builder.create(), positiveColor).also { dialog = it }
        }
    }
}
