package com.bralevex.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torsavio.module.basecommon.config.NavigationConfig

/** Hands the trip to the Baidu or Gaode map app; onFail when it can't be started. */
object ExternalNavigator {

    fun launchBaidu(context: Context, config: NavigationConfig, onFail: () -> Unit) = launch(context, onFail,
        "baidumap://map/direction?origin=${config.startLat},${config.startLon}&destination=${config.endLat},${config.endLon}" +
                "&coord_type=gcj02&mode=driving&src=driver")

    fun launchGaode(context: Context, config: NavigationConfig, onFail: () -> Unit) = launch(context, onFail,
        "amapuri://route/plan/?slat=${config.startLat}&slon=${config.startLon}&dlat=${config.endLat}&dlon=${config.endLon}" +
                "&dname=${config.endPoiName}&dev=0&t=0")

    private fun launch(context: Context, onFail: () -> Unit, uri: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            onFail()
        }
    }
}
