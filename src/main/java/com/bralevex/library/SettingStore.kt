package com.bralevex.library

import java.util.concurrent.atomic.AtomicBoolean

/**
 * App settings kept for the process. provider.flag: location permission was just granted by a
 * runtime request (false when no request was needed).
 */
object SettingStore {
    val provider = Provider()

    class Provider {
        val flag = AtomicBoolean()
    }
}
