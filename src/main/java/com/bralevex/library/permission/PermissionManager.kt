package com.bralevex.library.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions. A request answers onGranted at once when every permission is held; else
 * the system is asked through PermissionActivity, then onGranted or onDenied follows. With
 * explain, a missing permission that wants a rationale goes to onExplain first, and the system is
 * asked once doNext is called with the request.
 */
class PermissionManager private constructor() {
    private val pending = HashMap<Int, Request>()
    private var lastId = 0

    class Request internal constructor(internal val activity: Activity, internal val permissions: Array<String>) {
        internal var granted: (() -> Unit)? = null
        internal var denied: ((List<Pair<String, Boolean>>) -> Unit)? = null
        internal var explainer: ((PermissionManager, Request) -> Unit)? = null

        fun onGranted(block: () -> Unit) {
            granted = block
        }

        /** Gets each denied permission with whether the system may still ask for it. */
        fun onDenied(block: (List<Pair<String, Boolean>>) -> Unit) {
            denied = block
        }

        fun onExplain(block: (PermissionManager, Request) -> Unit) {
            explainer = block
        }
    }

    fun hasPermission(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermission(activity: Activity, permission: String, explain: Boolean = false, block: Request.() -> Unit) =
        requestPermission(activity, arrayOf(permission), explain, block)

    fun requestPermission(activity: Activity, permissions: Array<String>, explain: Boolean = false, block: Request.() -> Unit) {
        val request = Request(activity, permissions).apply(block)
        val missing = permissions.filterNot { hasPermission(activity, arrayOf(it)) }
        val explainer = request.explainer
        when {
            missing.isEmpty() -> request.granted?.invoke()
            explain && explainer != null &&
                missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> explainer(this, request)
            else -> doNext(request)
        }
    }

    /** Asks the system for the request's missing permissions. */
    fun doNext(request: Request) {
        val id = ++lastId
        pending[id] = request
        val missing = request.permissions.filterNot { hasPermission(request.activity, arrayOf(it)) }
        request.activity.startActivity(
            Intent(request.activity, PermissionActivity::class.java)
                .putExtra(PermissionActivity.EXTRA_ID, id)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toTypedArray())
        )
    }

    internal fun onResult(id: Int) {
        val request = pending.remove(id) ?: return
        val denied = request.permissions.filterNot { hasPermission(request.activity, arrayOf(it)) }
            .map { it to ActivityCompat.shouldShowRequestPermissionRationale(request.activity, it) }
        if (denied.isEmpty()) request.granted?.invoke() else request.denied?.invoke(denied)
    }

    companion object {
        private val instance = PermissionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
