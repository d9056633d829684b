// Stand-in for the Tencent navigation SDK: hands out the one navigator of the application.
package com.tencent.navix.api

import android.content.Context
import com.tencent.navix.api.navigator.NavigatorDrive

class NavigatorZygote private constructor() {
    fun <T> navigator(type: Class<T>): T = type.cast(drive)

    companion object {
        private val zygote = NavigatorZygote()
        private var app: Context? = null
        private var drive = NavigatorDrive()

        /** A new application (as each test has) gets a new navigator. */
        fun with(context: Context): NavigatorZygote {
            val application = context.applicationContext
            if (application !== app) {
                app = application
                drive = NavigatorDrive()
            }
            return zygote
        }
    }
}
