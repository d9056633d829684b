/*
 * Converts Float dp values to whole pixels through DimenUtil with the app context; the fraction is
 * dropped.
 */
package com.torsavio.module.basecommon.extens

import com.bralevex.library.DimenUtil
import com.bralevex.library.baselibrary.base.BaseApplication

/** Dp to whole pixels. */
val Float.dp: Int
    get() = DimenUtil.dp2px(BaseApplication.getAppContext(), this).toInt()

fun Float.dpToPx(): Int = dp
