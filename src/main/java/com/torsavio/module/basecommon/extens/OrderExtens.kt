package com.torsavio.module.basecommon.extens

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.fragment.app.Fragment
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.base.BaseApplication
import com.torsavio.library.map.entity.LatLon

fun List<LatLon>?.ifPointsPresent(present: (List<LatLon>) -> Unit, absent: () -> Unit) =
    if (isNullOrEmpty()) absent() else present(this)

fun withBothPoints(start: LatLon?, end: LatLon?, block: (LatLon, LatLon) -> Unit) {
    if (start != null && end != null) block(start, end)
}

fun withStartAndEnd(start: LatLon?, end: LatLon?, onBoth: (LatLon, LatLon) -> Unit, onMissing: () -> Unit) =
    if (start != null && end != null) onBoth(start, end) else onMissing()

fun Float.dp2px() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun fragmentContext(fragment: Fragment): Context = fragment.context ?: BaseApplication.getAppContext()

/** The order number is the token, or the order in service; without either nothing happens. */
fun resolveOrderNo(uri: Uri, token: String?, block: (Uri, String) -> Unit) {
    val orderNo = token?.takeIf { it.isNotEmpty() } ?: SessionStateCache.instance.getOrder()?.orderNo ?: return
    block(uri, orderNo)
}
