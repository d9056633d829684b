package com.bralevex.library.baselibrary.utils

import androidx.annotation.StringRes
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil

/** Usage statistics: the string resource is the event id. Kept in the log here. */
object UmengUtil {
    fun stat(@StringRes eventId: Int) {
        LogUtil.i("UmengUtil", BaseApplication.getAppContext().getString(eventId))
    }
}
