package com.torsavio.module.basecommon.extens

import android.content.res.Resources

/** dp to whole pixels at the screen's density. */
fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
