package com.torsavio.module.basecommon.tasks

import android.content.Context
import com.tencent.navix.api.NavigatorZygote

/** Start-up work of the map screens; safe to run on every open. */
object TaskHelper {
    fun start(context: Context) {
        NavigatorZygote.with(context)
    }
}
