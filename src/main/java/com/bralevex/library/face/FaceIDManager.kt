package com.bralevex.library.face

import android.content.Context
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.megvii.liveness.LivenessSession
import com.megvii.lv5.sdk.manager.DetectCallback
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig

/**
 * Runs one liveness check for a biz token through the liveness SDK, which uploads its result to
 * the app's backend and reports to the callback.
 */
object FaceIDManager {

    fun startDetect(context: Context, bizToken: String, callback: DetectCallback) {
        val config = MegLiveDetectConfig().apply {
            this.bizToken = bizToken
            host = EnvConfigManager.baseUrl
            language = "zh"
        }
        LivenessSession.SessionHolder.INSTANCE.startDetect(context, config, callback)
    }
}
