/*
 * Wraps an AlertDialog that its Builder makes from an HTML message, a plain negative button, a
 * positive button and an optional message colour. After build the wrapper can replace the message,
 * show, dismiss and report whether it is showing.
 */
package com.dorrenor.widget.dialog.loading

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import android.widget.TextView

/** A message (HTML) with a negative and a positive button; either button closes it. */
class SkioAlertDialog private constructor(private val dialog: AlertDialog, private val messageColor: Int?) {
    val isShowing get() = dialog.isShowing

    fun setMessage(message: String) = dialog.setMessage(Html.fromHtml(message))

    fun show() {
        dialog.show()
        // The message view is looked up only after show; if the lookup gives null the colour is
        // skipped.
        messageColor?.let { dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(it) }
    }

    fun dismiss() = dialog.dismiss()

    interface OnButtonClickListener {
        fun onClick(type: String, dialog: SkioAlertDialog?)
    }

    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)
        private var messageColor: Int? = null
        private var positiveText = ""
        private var listener: OnButtonClickListener? = null

        fun setMessage(message: String) = apply { builder.setMessage(Html.fromHtml(message)) }

        fun setMessageColor(color: Int) = apply { messageColor = color }

        fun setPositiveText(text: String) = apply { positiveText = text }

        fun setNegativeText(text: String) = apply { builder.setNegativeButton(text, null) }

        fun setPositiveClickListener(listener: OnButtonClickListener) = apply { this.listener = listener }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun build(): SkioAlertDialog {
            var dialog: SkioAlertDialog? = null
            // positiveText is read at build time, but listener is read on each click, so a later
            // setPositiveClickListener still applies.
            builder.setPositiveButton(positiveText) { _, _ -> listener?.onClick("positive", dialog) }
            // also fills the captured variable before build returns, so clicks pass the wrapper
            // rather than null.
            return SkioAlertDialog(builder.create(), messageColor).also { dialog = it }
        }
    }
}
