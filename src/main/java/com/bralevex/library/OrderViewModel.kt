package com.bralevex.library

import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.library.map.entity.LatLon
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.map.HeatOverlayResponse

/** The order demand around a point, for the heat map. */
class OrderViewModel(private val api: LxApi) : ViewModel() {
    /** Orders in the area under the map centre; -1 while unknown. */
    var demandCount = -1

    /** Answers on the main thread; any failure goes to onError. */
    fun requestHeat(center: LatLon, onSuccess: (HeatOverlayResponse) -> Unit, onError: (Any?) -> Unit) {
        LxHttpUtil.exec(api.heatOverlay(center), null, onSuccess, onError, onError)
    }
}
