package com.torsavio.module.basecommon.config

import android.content.Context
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import org.koin.core.context.GlobalContext

object ConfigHelper {
    /** Fetches the app-wide configuration and the spoken lines and keeps them; a failure keeps the ones kept before. */
    fun loadConfig(context: Context) {
        val api = GlobalContext.get().get<LxApi>()
        LxHttpUtil.exec(api.commonConfig(), null, {
            it?.let { config -> CommonCacheModel.getInstance().commonConfig = config }
        }, {}, {})
        LxHttpUtil.exec(api.ttsConfig(), null, { it?.let { config -> SessionStateCache.instance.setTtsConfig(config) } }, {}, {})
    }
}
