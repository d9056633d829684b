package com.torsavio.module.business.ui.dialog

import android.app.Activity
import android.app.AlertDialog

/** Asks the driver to let the app show its status window over other apps. */
class GrantPermissionDialog(activity: Activity) : AlertDialog(activity) {
    private var onGrant: (() -> Unit)? = null

    init {
        setTitle("开启悬浮窗权限")
        setMessage("开启后，切到其他应用时也能看到出车状态")
        setButton(BUTTON_POSITIVE, "去开启") { _, _ -> onGrant?.invoke() }
        setButton(BUTTON_NEGATIVE, "暂不开启") { _, _ -> dismiss() }
    }

    fun setOnGrantListener(listener: () -> Unit) {
        onGrant = listener
    }
}
