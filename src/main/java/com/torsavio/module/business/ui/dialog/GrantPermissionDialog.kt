/*
 * An AlertDialog asking for the overlay permission, with three buttons whose taps go to the Open,
 * Later and Close listener classes; only the open one runs onGrant, which is set through
 * setOnGrantListener.
 */
package com.torsavio.module.business.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle

/** Asks the driver to let the app show its status window over other apps. */
class GrantPermissionDialog(activity: Activity) : AlertDialog(activity) {
    var onGrant: (() -> Unit)? = null
        private set

    init {
        setTitle("开启悬浮窗权限")
        setMessage("开启后，切到其他应用时也能看到出车状态")
        setButton(BUTTON_POSITIVE, "去开启", null as DialogInterface.OnClickListener?)
        setButton(BUTTON_NEGATIVE, "暂不开启", null as DialogInterface.OnClickListener?)
        setButton(BUTTON_NEUTRAL, "关闭", null as DialogInterface.OnClickListener?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getButton returns the buttons only after super.onCreate, hence null handlers in init and
        // real ones here; a listener set on the Button itself replaces AlertDialog's
        // dismiss-on-click, so each listener dismisses the dialog itself.
        getButton(BUTTON_POSITIVE).setOnClickListener(GrantPermissionOpenClickListener(this))
        getButton(BUTTON_NEGATIVE).setOnClickListener(GrantPermissionLaterClickListener(this))
        getButton(BUTTON_NEUTRAL).setOnClickListener(GrantPermissionCloseClickListener(this))
    }

    fun setOnGrantListener(listener: () -> Unit) {
        onGrant = listener
    }
}
