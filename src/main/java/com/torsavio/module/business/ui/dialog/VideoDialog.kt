package com.torsavio.module.business.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import org.koin.core.context.GlobalContext

/**
 * The day's safety video, shown before the first start of work of a day. "播放" plays it full
 * screen for request 0x110; once it was watched through, "我已观看" records today's date as the
 * day the video was seen.
 */
class VideoDialog(val activity: Context, val currentDate: String) : Dialog(activity) {
    private val confirm = Button(activity).apply { text = "我已观看"; isEnabled = false }

    init {
        val play = Button(activity)
        play.text = "播放"
        play.setOnClickListener(VideoPlayClickListener(this))
        setTitle("每日安全教育")
        setCancelable(false)
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(play)
            addView(confirm)
        })
        confirm.setOnClickListener(VideoWatchedClickListener(this))
    }

    /**
     * recordScene is the percentage the player returned. Back on the screen (paused false) a full
     * view unlocks the confirm button; leaving it (paused true) sends the record to the backend.
     */
    fun updateState(recordScene: Int?, paused: Boolean) {
        val progress = recordScene ?: 0
        if (progress <= 0) return
        if (paused) {
            LxHttpUtil.exec(GlobalContext.get().get<LxApi>().videoRecord(mapOf("progress" to progress)), null, {}, {}, {})
        } else if (progress >= 100) {
            confirm.isEnabled = true
        }
    }
}
