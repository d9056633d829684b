package com.bralevex.library.baselibrary.utils

import androidx.annotation.StringRes
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil

/** Counts an analytics event; the string resource is the event id. */
object UmengUtil {
    fun stat(@StringRes eventId: Int) = LogUtil.i("UmengUtil", BaseApplication.getAppContext().getString(eventId))
}
