package com.bralevex.library.baselibrary.oss

/** Told on the upload's thread. */
interface UploadFileCallback {
    fun failure(count: Int, message: String?)

    fun progress(count: Long, total: Long)

    fun success()
}
