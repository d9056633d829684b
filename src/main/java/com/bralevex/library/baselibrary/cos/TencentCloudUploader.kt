package com.bralevex.library.baselibrary.cos

import android.content.Context
import com.tencent.cos.xml.model.CosXmlResult
import kotlin.concurrent.thread

/** Uploads a file to Tencent Cloud COS; the listener is told on the upload's thread. */
object TencentCloudUploader {

    fun uploadFile(context: Context, bucket: String, cosPath: String, localPath: String, listener: UploadListener) {
        thread {
            val result = try {
                CosServiceFactory.getCosXmlServiceByGetService(context).putObject(bucket, cosPath, localPath)
            } catch (e: Exception) {
                return@thread listener.onError(e)
            }
            listener.onSuccess(result)
        }
    }

    interface UploadListener {
        fun onError(exception: Exception)

        fun onSuccess(result: CosXmlResult)
    }
}
