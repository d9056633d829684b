/*
 * Turns a photo Uri into a file path or a decoded Bitmap.
 */
package com.bralevex.library.takephoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

object TakePhotoUtil {

    /** The file of a file uri; other content is copied into the cache first. */
    fun uri2FilePath(context: Context, uri: Uri): String? {
        // A file Uri already names a path, so nothing is copied.
        if (uri.scheme == "file") return uri.path
        val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        // If the resolver gives no stream, this returns null and the cache file is never created.
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
        return file.path
    }

    fun uri2Bitmap(context: Context, uri: Uri): Bitmap? =
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
}
