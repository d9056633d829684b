package com.bralevex.library

import android.app.Activity
import android.app.AlertDialog

/**
 * Modal dialogs on an activity. Each button runs its action and closes the dialog; there is no
 * other way out of it.
 */
object DialogHelper {

    /** Two buttons: the first text with the first action, the second text with the second. */
    fun showDialog(
        activity: Activity, content: String, firstText: String, secondText: String,
        onFirst: () -> Unit, onSecond: () -> Unit
    ): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(content)
        .setCancelable(false)
        .setPositiveButton(firstText) { _, _ -> onFirst() }
        .setNegativeButton(secondText) { _, _ -> onSecond() }
        .show()

    fun showConfirm(
        activity: Activity, content: String, firstText: String, secondText: String,
        onFirst: () -> Unit, onSecond: () -> Unit
    ) = showDialog(activity, content, firstText, secondText, onFirst, onSecond)

    fun showConfirmDialog(
        activity: Activity, content: String, firstText: String, secondText: String,
        onFirst: () -> Unit, onSecond: () -> Unit
    ) = showDialog(activity, content, firstText, secondText, onFirst, onSecond)

    /** One button. */
    fun show(activity: Activity, content: String, buttonText: String, onClick: () -> Unit): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(content)
            .setCancelable(false)
            .setPositiveButton(buttonText) { _, _ -> onClick() }
            .show()

    fun showAlert(activity: Activity, content: String, buttonText: String, onClick: () -> Unit) =
        show(activity, content, buttonText, onClick)

    fun showExit(activity: Activity, content: String, buttonText: String, onClick: () -> Unit) =
        show(activity, content, buttonText, onClick)
}
