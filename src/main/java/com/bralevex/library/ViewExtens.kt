package com.bralevex.library

import android.view.View

/** A click that ClickHelper debounces. */
fun View.setOnSingleClick(block: (View) -> Unit) = ClickHelper.bindClick(this) { block(this) }

fun View.setOnClickAction(action: () -> Unit) = setOnClickListener { action() }

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.click(action: () -> Unit) = setOnClickAction(action)
