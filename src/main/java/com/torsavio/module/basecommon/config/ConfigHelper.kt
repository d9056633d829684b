package com.torsavio.module.basecommon.config

import android.content.Context
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import org.koin.core.context.GlobalContext

object ConfigHelper {
    /** Fetches the app-wide configuration and keeps it; a failure keeps the one kept before. */
    fun loadConfig(context: Context) {
        LxHttpUtil.exec(GlobalContext.get().get<LxApi>().commonConfig(), null, {
            it?.let { config -> CommonCacheModel.getInstance().commonConfig = config }
        }, {}, {})
    }
}
