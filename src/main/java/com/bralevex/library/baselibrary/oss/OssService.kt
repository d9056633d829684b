/*
 * Puts one local file into an object storage bucket on a new background thread, passing progress
 * and then success or failure to the callback.
 */
package com.bralevex.library.baselibrary.oss

import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import kotlin.concurrent.thread

/** Uploads to Aliyun OSS. */
class OssService(private val oss: OSS) {

    fun uploadSingleFile(bucket: String, objectKey: String, localPath: String?, callback: UploadFileCallback) {
        thread {
            try {
                oss.putObject(PutObjectRequest(bucket, objectKey, localPath).apply {
                    setProgressCallback { _, current, total -> callback.progress(current, total) }
                })
            } catch (e: Exception) {
                // Any exception reports failure with count 1 and returns, so success is not called
                // after a failure.
                return@thread callback.failure(1, e.message)
            }
            callback.success()
        }
    }
}
