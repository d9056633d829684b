package com.torsavio.module.basecommon.extens

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.util.device.NetworkUtil
import com.torsavio.library.map.entity.LatLon
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

fun List<LatLon>?.ifPointsPresent(present: (List<LatLon>) -> Unit, absent: () -> Unit) =
    if (isNullOrEmpty()) absent() else present(this)

fun withBothPoints(start: LatLon?, end: LatLon?, block: (LatLon, LatLon) -> Unit) {
    if (start != null && end != null) block(start, end)
}

fun withStartAndEnd(start: LatLon?, end: LatLon?, onBoth: (LatLon, LatLon) -> Unit, onMissing: () -> Unit) =
    if (start != null && end != null) onBoth(start, end) else onMissing()

fun Float.dp2px() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun fragmentContext(fragment: Fragment): Context = fragment.context ?: BaseApplication.getAppContext()

/** The order number given, or else the order in service's; without either nothing happens. */
fun resolveOrderNo(uri: Uri, orderNo: String?, block: (Uri, String) -> Unit) {
    val resolved = orderNo?.takeIf { it.isNotEmpty() } ?: SessionStateCache.instance.getOrder()?.orderNo ?: return
    block(uri, resolved)
}

/** Money with two decimals, e.g. 58.5 gives "58.50". */
fun BigDecimal.formatAmount(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

/** Metres as kilometres with one decimal, e.g. 14230 gives 14.2. */
fun BigDecimal.formatDistance(): BigDecimal = divide(BigDecimal(1000), 1, RoundingMode.HALF_UP)

/** Where the trip recording of the order is kept. */
fun getRecordPath(orderNo: String?) = File(BaseApplication.getAppContext().filesDir, "record/$orderNo.aac").path

fun Context.toColor(@ColorRes id: Int) = ContextCompat.getColor(this, id)

/** onValid with the number when there is one and the network is up, else onInvalid. */
fun validateOrder(orderNo: String?, onValid: (String) -> Unit, onInvalid: () -> Unit) =
    if (!orderNo.isNullOrEmpty() && NetworkUtil.isNetworkAvailable(BaseApplication.getAppContext())) onValid(orderNo) else onInvalid()
