/*
 * Started by PermissionManager.doNext with a request id and the missing permissions; it asks for
 * them, finishes, and passes the id back so the manager can check what was granted.
 */
package com.bralevex.library.permission

import android.app.Activity
import android.os.Bundle
import androidx.core.app.ActivityCompat

/**
 * An invisible screen that asks the system for a PermissionManager request and hands the answer
 * back.
 */
class PermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when the activity is re-created, such as on rotation, so the system dialog is
        // not raised a second time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray(), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        finish()
        // Only the id goes back, because onResult checks each permission again itself. A missing
        // id reads as 0, and doNext never hands out 0, so it matches no pending request.
        PermissionManager.getInstance().onResult(intent.getIntExtra(EXTRA_ID, 0))
    }

    companion object {
        const val EXTRA_ID = "permission_request_id"
        const val EXTRA_PERMISSIONS = "permission_request_permissions"
    }
}
