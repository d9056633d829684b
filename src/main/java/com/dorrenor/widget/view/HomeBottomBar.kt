/*
 * Lays out two text buttons built in code. The working flag, set through setWorkStatus, decides
 * the work button's text and colour and which listener method a tap calls: onEndCar while working,
 * onStartCar otherwise.
 */
package com.dorrenor.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torsavio.module.basecommon.R

/** The home screen's bottom bar: mode setting, and one button that starts or stops work. */
class HomeBottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface BottomViewListener {
        fun onStartCar()
        fun onEndCar()
        fun onSetting()
    }

    private var listener: BottomViewListener? = null
    private var working = false
    /**
     * Property initialisers run before init, so both buttons exist when init adds them.
     */
    private val settingButton = button("模式设置")
    private val workButton = button("")

    init {
        // Zero widths with weights 1 and 2 give the setting button a third of the bar and the work
        // button two thirds.
        addView(settingButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(workButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f))
        settingButton.setOnClickListener { listener?.onSetting() }
        workButton.setOnClickListener { if (working) listener?.onEndCar() else listener?.onStartCar() }
        // Starts not working, which also gives the work button its first text.
        setWorkStatus(false)
    }

    fun setMBottomViewListener(listener: BottomViewListener) {
        this.listener = listener
    }

    /** Working shows "收车" in red, not working "出车" in the primary colour. */
    fun setWorkStatus(working: Boolean) {
        this.working = working
        workButton.text = if (working) "收车" else "出车"
        workButton.setBackgroundColor(ContextCompat.getColor(context, if (working) R.color.red_tip else R.color.colorPrimary))
    }

    private fun button(label: String) = TextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        // Padding is in raw pixels, so 36 looks smaller on denser screens.
        setPadding(0, 36, 0, 36)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setBackgroundColor(ContextCompat.getColor(context, R.color.text_dark))
    }
}
