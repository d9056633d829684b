// Stand-in for the Tencent navigation SDK: the car locator's look (kept, not drawn).
package com.tencent.navix.api.config

class LocatorStyleConfig private constructor(val compassEnabled: Boolean, val dayStyle: LocatorStyle?) {
    class Builder {
        private var compass = false
        private var day: LocatorStyle? = null

        fun setCompassEnable(enable: Boolean) = apply { compass = enable }

        fun setDayLocatorStyle(style: LocatorStyle) = apply { day = style }

        fun build() = LocatorStyleConfig(compass, day)
    }

    class LocatorStyle private constructor(val locator: BitmapCreator?, val weakGpsLocator: BitmapCreator?) {
        class Builder {
            private var locator: BitmapCreator? = null
            private var weakGps: BitmapCreator? = null

            fun setLocator(creator: BitmapCreator) = apply { locator = creator }

            fun setLocatorForWeakGps(creator: BitmapCreator) = apply { weakGps = creator }

            fun build() = LocatorStyle(locator, weakGps)
        }

        companion object {
            fun builder() = Builder()
        }
    }

    companion object {
        fun builder() = Builder()
    }
}
