package com.bralevex.library

import android.view.View

/** A click that ClickHelper debounces. */
fun View.setOnSingleClick(block: (View) -> Unit) = ClickHelper.bindClick(this) { block(this) }
