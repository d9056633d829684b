/*
 * Plays the safety video full screen and reports how much of it was watched. The address is
 * EnvConfigManager.fileUrl, then "pro-store/", then the path from SessionStateCache, and playback
 * starts at once. Both the close text, through VideoFullScreenCloseClickListener, and the end of
 * playback lead to close, which turns position and duration into a percentage.
 */
package com.torsavio.module.business.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.config.EnvConfigManager

/**
 * Plays the day's safety video from the object storage. "关闭", or the end of the video, returns
 * the watched percentage as videoProgress with result code 0x110.
 */
class VideoFullScreenActivity : AppCompatActivity() {
    private lateinit var video: VideoView
    /**
     * Set only by the completion listener, so reaching the end reports 100 without relying on
     * position and duration.
     */
    private var completed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        video = VideoView(this)
        val close = TextView(this)
        close.text = "关闭"
        close.setPadding(32, 32, 32, 32)
        close.setOnClickListener(VideoFullScreenCloseClickListener(this))
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(close)
            addView(video)
        })
        video.setVideoURI(Uri.parse(EnvConfigManager.fileUrl + "pro-store/" + SessionStateCache.instance.getSecurityVideoPath()))
        video.setOnCompletionListener {
            completed = true
            close()
        }
        video.start()
    }

    fun close() {
        // At 45,000 ms of a 60,000 ms video this gives 45000*100/60000 = 75; integer division
        // rounds down, so 59,999 ms gives 99. A duration of 0 or less gives 0 instead of dividing
        // by zero.
        val progress = if (completed) 100 else if (video.duration > 0) video.currentPosition * 100 / video.duration else 0
        // The caller must check for result code 0x110 (272) and read the percentage from the
        // "videoProgress" extra.
        setResult(0x110, Intent().putExtra("videoProgress", progress))
        finish()
    }
}
