package com.bralevex.library

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Starts ARouter for the app.
 */
class Router private constructor() {

    companion object {
        /** The route tables that ARouter's processor wrote at build time: the app's and ARouter's own. */
        private val roots = listOf(
            "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app",
            "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi"
        )

        /**
         * ARouter looks for its tables by scanning dex files, which a JVM host has none of, so the
         * generated tables are loaded by name before it starts.
         */
        fun init(app: Application) {
            val groups = HashMap<String, Class<out IRouteGroup>>()
            roots.forEach { (Class.forName(it).getConstructor().newInstance() as IRouteRoot).loadInto(groups) }
            groups.forEach { (name, group) -> LogisticsCenter.addRouteGroupDynamic(name, group.getConstructor().newInstance()) }
            ARouter.init(app)
        }
    }
}
