// Stand-in for the Tencent navigation SDK: a route request.
package com.tencent.navix.api.plan

import com.tencent.navix.api.model.NavRouteReqParam
import com.tencent.navix.api.model.NavSearchPoint

/**
 * Keeps the builder's values as given; build() checks nothing, so start and end may stay null.
 */
class RoutePlanRequester private constructor(
    val travelMode: NavRouteReqParam.TravelMode,
    val options: DriveRoutePlanOptions?,
    val start: NavSearchPoint?,
    val end: NavSearchPoint?
) {
    class Builder(private val mode: NavRouteReqParam.TravelMode) {
        private var options: DriveRoutePlanOptions? = null
        private var start: NavSearchPoint? = null
        private var end: NavSearchPoint? = null

        fun options(options: DriveRoutePlanOptions) = apply { this.options = options }

        fun start(start: NavSearchPoint) = apply { this.start = start }

        fun end(end: NavSearchPoint) = apply { this.end = end }

        fun build() = RoutePlanRequester(mode, options, start, end)
    }

    companion object {
        fun newBuilder(mode: NavRouteReqParam.TravelMode) = Builder(mode)
    }
}
