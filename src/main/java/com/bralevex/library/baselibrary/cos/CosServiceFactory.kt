package com.bralevex.library.baselibrary.cos

import android.content.Context
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.tencent.cos.xml.CosXmlService

object CosServiceFactory {
    /** A COS client on the configured object storage. */
    fun getCosXmlServiceByGetService(context: Context): CosXmlService = CosXmlService(context, EnvConfigManager.fileUrl)
}
