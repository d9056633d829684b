package com.torsavio.library.map.listeners

import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.RoadInfo

/** What the navigator tells the app; distances in metres, times in minutes. */
interface NavigationListener {
    /** A line to speak; the navigator itself speaks none. */
    fun onTtsCallback(text: String?)

    /** What is left of the route during light navigation. */
    fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int)

    /** What is left of the route during full navigation. */
    fun onRemainingDistanceAndTime(remainDistance: Int, remainTravelTime: Int)

    fun onParallelRoad(roadType: RoadInfo)

    /** The app's last known position. */
    fun getCacheLatLon(): LatLon?

    /** 1 overview, 2 following the car. */
    fun onZoomStatusChanged(zoomStatus: Int)

    fun onArriveDestination()

    fun onNavStart()

    fun onNavClose()
}
