/*
 * Registers a one-shot result callback on the activity's registry, launches TakePhotoActivity, and
 * passes any returned Uri to the caller's onTakePhoto block.
 */
package com.bralevex.library.takephoto

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** Takes a photo through TakePhotoActivity and hands its Uri to onTakePhoto; nothing when none was taken. */
class TakePhotoHelper private constructor() {

    class Builder {
        internal var taken: ((Uri) -> Unit)? = null

        fun onTakePhoto(block: (Uri) -> Unit) {
            taken = block
        }
    }

    fun takePhoto(activity: Activity, block: Builder.() -> Unit) {
        val builder = Builder().apply(block)
        // Declared before registering so the callback can unregister its own launcher once the
        // single result arrives.
        var launcher: ActivityResultLauncher<Intent>? = null
        // The activity must be a ComponentActivity, or this cast throws.
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "take_photo", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            // The block runs only on RESULT_OK with a Uri; otherwise nothing is called.
            result.data?.data?.takeIf { result.resultCode == Activity.RESULT_OK }?.let { builder.taken?.invoke(it) }
        }
        launcher.launch(Intent(activity, TakePhotoActivity::class.java))
    }

    companion object {
        private val instance = TakePhotoHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
