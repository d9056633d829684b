package com.bralevex.library

import androidx.lifecycle.MutableLiveData
import com.bralevex.library.location.common.entity.VenusLocation

/**
 * Session-wide state that several parts watch: the pause state, whose every value location takes
 * as its force flag, and the tracker of the driver's accepted fixes.
 */
class SessionHub private constructor() {
    val pauseState = MutableLiveData<Boolean>()
    val tracker = Tracker()

    /** The driver's track: every accepted fix in order. */
    class Tracker {
        val track = ArrayList<VenusLocation>()

        fun report(location: VenusLocation) {
            synchronized(track) { track.add(location) }
        }
    }

    companion object {
        private val instance by lazy { SessionHub() }
        fun get() = instance
    }
}
