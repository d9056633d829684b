package com.bralevex.library.tts

import android.speech.tts.TextToSpeech
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.tts.config.Scene
import java.util.Locale

/**
 * Speaks through the platform's TextToSpeech. A line of higher priority than the one playing cuts it
 * off; others are queued.
 */
object SpeechManager {
    private var tts: TextToSpeech? = null
    private var playingScene: Scene? = null
    private var playingPriority = 0

    fun speak(text: String, scene: Scene, priority: Int = 0) {
        if (text.isEmpty()) return
        val engine = tts ?: TextToSpeech(BaseApplication.getAppContext()) { status ->
            if (status == TextToSpeech.SUCCESS) tts?.language = Locale.CHINA
        }.also { tts = it }
        val flush = engine.isSpeaking && priority > playingPriority
        playingScene = scene
        playingPriority = priority
        engine.speak(text, if (flush) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, null, text)
    }

    /** Stops what the scene is saying, e.g. when in-app navigation is left. */
    fun setBarrierForScene(scene: Scene) {
        if (playingScene == scene) {
            tts?.stop()
            playingScene = null
            playingPriority = 0
        }
    }
}
