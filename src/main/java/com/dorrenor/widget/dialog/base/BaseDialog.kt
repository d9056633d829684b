package com.dorrenor.widget.dialog.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/** A dialog with its layout; initView runs once the content is set. */
abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun getContentViewResId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewResId())
        initView()
    }
}
