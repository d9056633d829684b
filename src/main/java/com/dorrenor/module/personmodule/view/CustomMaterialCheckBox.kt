package com.dorrenor.module.personmodule.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/** While not activated, a click leaves the box as it is and runs the touch-disabled listener. */
class CustomMaterialCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {
    private var onTouchDisabled: (() -> Unit)? = null

    fun setTouchDisabled(listener: () -> Unit) {
        onTouchDisabled = listener
    }

    override fun performClick(): Boolean {
        if (isActivated) return super.performClick()
        onTouchDisabled?.invoke()
        return true
    }
}
