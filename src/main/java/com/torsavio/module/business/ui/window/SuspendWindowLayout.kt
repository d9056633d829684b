package com.torsavio.module.business.ui.window

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevex.library.baselibrary.entity.UserEntity
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.business.R

/**
 * The floating bubble: the app's name in the top 36dp (a tap there brings the app to the front),
 * the work status below it (a tap there starts or stops work).
 */
class SuspendWindowLayout(context: Context) : LinearLayout(context) {
    private val statusView = TextView(context)

    init {
        orientation = VERTICAL
        addView(label(TextView(context), context.getString(R.string.app_name), "#37474F"), LayoutParams(72f.dpToPx(), 36f.dpToPx()))
        addView(statusView, LayoutParams(72f.dpToPx(), 48f.dpToPx()))
    }

    /** state is a [UserEntity.WorkStatus] state. */
    fun setStatus(state: Int) {
        when (state) {
            UserEntity.WorkStatus.ONLINE.state -> label(statusView, "已出车", "#2E7D32")
            UserEntity.WorkStatus.OFFLINE.state -> label(statusView, "未出车", "#757575")
            UserEntity.WorkStatus.ON_SERVICE.state -> label(statusView, "服务中", "#1565C0")
            else -> label(statusView, "状态未知", "#757575")
        }
    }

    private fun label(view: TextView, text: String, color: String) = view.apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor(color))
    }
}
