package com.bralevex.library

import android.view.View

fun View.setOnClickAction(action: () -> Unit) = setOnClickListener { action() }

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.click(action: () -> Unit) = setOnClickAction(action)
