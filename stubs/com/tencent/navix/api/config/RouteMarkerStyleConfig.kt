// Stand-in for the Tencent navigation SDK: the destination marker's day and night icons (kept, not drawn).
package com.tencent.navix.api.config

class RouteMarkerStyleConfig private constructor(val destDay: BitmapCreator?, val destNight: BitmapCreator?) {
    class Builder {
        private var day: BitmapCreator? = null
        private var night: BitmapCreator? = null

        fun setDefaultMarkerOfDest(day: BitmapCreator, night: BitmapCreator) = apply {
            this.day = day
            this.night = night
        }

        fun build() = RouteMarkerStyleConfig(day, night)
    }

    companion object {
        fun builder() = Builder()
    }
}
