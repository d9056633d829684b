package com.torsavio.module.basecommon.response.order

/** The driven track of an order, with where the trip started and ended. */
class OrderTrackResponse(
    var location: List<Point>?,
    var tripStartLat: String?, var tripStartLon: String?, var tripEndLat: String?, var tripEndLon: String?
) {
    class Point(var lat: String?, var lon: String?)
}
