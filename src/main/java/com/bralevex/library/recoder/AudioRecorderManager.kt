/*
 * Keeps one shared instance that maps each key to a MediaRecorder and stops and releases that
 * key's recorder on demand.
 */
package com.bralevex.library.recoder

import android.media.MediaRecorder

/** The trip recordings, one recorder a key. */
class AudioRecorderManager private constructor() {
    private val recorders = HashMap<String, MediaRecorder>()

    fun stopRecorder(key: String?) {
        // A null or unknown key finds no recorder, so nothing happens.
        recorders.remove(key)?.run {
            stop()
            release()
        }
    }

    companion object {
        private val instance = AudioRecorderManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
