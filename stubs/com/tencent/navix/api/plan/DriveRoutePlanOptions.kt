// Stand-in for the Tencent navigation SDK: route preferences (the straight-line planner finds one route).
package com.tencent.navix.api.plan

class DriveRoutePlanOptions private constructor(val multiRoute: Boolean, val preferShortDistance: Boolean) {
    class Builder {
        private var multi = false
        private var short = false

        fun multiRoute(multi: Boolean) = apply { this.multi = multi }

        fun preferShortDistance(short: Boolean) = apply { this.short = short }

        fun build() = DriveRoutePlanOptions(multi, short)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
