/*
 * Resolves a route path to its activity class through the router, builds an intent with the given
 * extras and flags, and starts it from the foreground activity, or from the application context
 * when there is none. A path with no route is logged and dropped.
 */
package com.bralevex.library.baselibrary.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.app.ActivityLifecycleManager
import java.io.Serializable

/**
 * Opens screens by route path, from the foreground activity when there is one.
 */
object JumpUtil {

    fun gotoPath(path: String, bundle: Bundle? = null, params: Map<String, Any?>? = null, addFlags: List<Int>? = null) {
        val destination = try {
            RouterUtil.getPostcard(path).destination
        } catch (e: NoRouteFoundException) {
            LogUtil.e("JumpUtil", "no route for $path")
            return
        }
        val context = ActivityLifecycleManager.foregroundActivity ?: BaseApplication.getAppContext()
        val intent = Intent(context, destination)
        bundle?.let { intent.putExtras(it) }
        // Parcelable is checked before Serializable, so a value that is both goes in as
        // Parcelable. Anything else is stored as its string, and a null value becomes a null
        // String extra.
        params?.forEach { (key, value) ->
            when (value) {
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value?.toString())
            }
        }
        addFlags?.forEach { intent.addFlags(it) }
        // Starting an activity from a non-activity context needs a new task, or the platform
        // refuses the start.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun gotoWebview(url: String) = gotoPath("/app/webview", bundle = Bundle().apply { putString("r_url", url) })

    fun gotoMainActivity() = gotoPath("/app/home")
}
