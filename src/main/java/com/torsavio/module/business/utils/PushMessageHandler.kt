package com.torsavio.module.business.utils

import android.app.Activity
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.business.ui.activity.MainActivity

object PushMessageHandler {
    /** A tapped push opens the page it names, or else the driver's messages. */
    fun handle(message: MessageEntity, activity: Activity) {
        val url = message.url
        if (!url.isNullOrEmpty()) JumpUtil.gotoWebview(url) else (activity as? MainActivity)?.openMessages(true)
    }
}
