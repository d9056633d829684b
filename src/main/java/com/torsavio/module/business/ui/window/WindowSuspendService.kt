package com.torsavio.module.business.ui.window

import androidx.lifecycle.LifecycleService
import com.torsavio.module.basecommon.LxApi
import org.koin.core.context.GlobalContext

/** Shows the floating window while it runs; without the overlay permission it stops itself. */
class WindowSuspendService : LifecycleService() {

    override fun onCreate() {
        super.onCreate()
        FloatWindowManager.showIfPermitted(this, GlobalContext.get().get<LxApi>(), object : FloatWindowManager.OnPermissionListener {
            override fun onPermissionDenied() = stopSelf()
        })
    }

    override fun onDestroy() {
        FloatWindowManager.removeWindow()
        super.onDestroy()
    }
}
