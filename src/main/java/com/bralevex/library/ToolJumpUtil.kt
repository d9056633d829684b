package com.bralevex.library

import android.app.Activity
import com.bralevex.library.baselibrary.utils.JumpUtil

object ToolJumpUtil {
    /** A web tool ("H5") opens its skipId as a page; any other tool opens the route its skipId names. */
    fun jump(appCode: String?, skipId: String?, activity: Activity) {
        if (skipId.isNullOrEmpty()) return
        if (appCode == "H5") JumpUtil.gotoWebview(skipId) else JumpUtil.gotoPath(skipId)
    }
}
