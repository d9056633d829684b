/*
 * Mutable route-planning result; every field starts as null or zero.
 */
package com.torsavio.library.map.entity

class NavRoute {
    var routeId: String? = null
    var points: List<LatLon>? = null
    // 米
    var distance: Long = 0
    // 秒
    var time: Int = 0
}
