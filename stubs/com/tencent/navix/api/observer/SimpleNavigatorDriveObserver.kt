// Stand-in for the Tencent navigation SDK: what the navigator reports (distances in metres, times in minutes).
package com.tencent.navix.api.observer

import com.tencent.navix.api.model.NavDriveRoute
import com.tencent.navix.api.model.NavLocationInfo
import com.tencent.navix.api.model.NavTTSInfo

open class SimpleNavigatorDriveObserver {
    open fun onDidStartNavigation() {}

    open fun onDidStopNavigation() {}

    open fun onPlayTTS(info: NavTTSInfo?) {}

    open fun onNavLocationInfoUpdate(info: NavLocationInfo?) {}

    open fun onNavDataInfoUpdate(leftDistance: Int, leftTime: Int) {}

    open fun onDidRerouteSucceed(routes: List<NavDriveRoute>) {}

    open fun onDidArriveDestination() {}

    open fun onParallelRoadChanged(mainRoadType: Int, bridgeType: Int) {}
}
