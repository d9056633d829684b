// Stand-in for the Tencent location search SDK. No address data: reverse geocoding answers, on the main
// thread, with a text made from the coordinates, or fails for coordinates that name no place.
package com.tencent.lbssearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.lbssearch.httpresponse.BaseObject
import java.util.Locale
import kotlin.math.abs

@Suppress("UNUSED_PARAMETER")
class TencentSearch(context: Context) {
    private val main = Handler(Looper.getMainLooper())

    fun geo2address(param: Geo2AddressParam, listener: HttpResponseListener<BaseObject>) {
        val p = param.location
        main.post {
            if (!p.isUsable()) {
                listener.onFailure(400, "坐标无效", null)
            } else {
                val address = String.format(Locale.US, "%s%.5f° %s%.5f°附近",
                    if (p.latitude >= 0) "北纬" else "南纬", abs(p.latitude),
                    if (p.longitude >= 0) "东经" else "西经", abs(p.longitude))
                listener.onSuccess(200, Geo2AddressResultObject(Geo2AddressResultObject.ReverseAddressResult(address)))
            }
        }
    }
}
