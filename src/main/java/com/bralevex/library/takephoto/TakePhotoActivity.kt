/*
 * Launches the camera app once, writes the thumbnail Bitmap it returns as a JPEG in the cache
 * directory, and finishes with that file's Uri.
 */
package com.bralevex.library.takephoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * Takes one photo with the camera app and hands back the Uri of its file (RESULT_OK), or nothing
 * (RESULT_CANCELED).
 */
class TakePhotoActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation, so a recreated activity does not open the camera a second
        // time.
        if (savedInstanceState == null) startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        val photo = data?.extras?.get("data") as? Bitmap
        // A cancelled capture, or one returning no bitmap, leaves the default RESULT_CANCELED.
        if (resultCode == RESULT_OK && photo != null) {
            val file = File(cacheDir, "photo_${System.currentTimeMillis()}.jpg")
            // JPEG quality is 90 out of 100.
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        finish()
    }
}
