/*
 * Collects a passenger's body temperature and a photo, uploads the photo to cloud storage and
 * hands both back through ResultCallback. The companion's show() builds the dialog, sets its order
 * number and records a server time that is shared by all instances. initView wires up the
 * temperature field, the camera flow and the two buttons. A photo goes from the camera permission
 * request to capture, then order-number resolution, then uploadPhoto. A successful upload stores
 * the remote key in picturePath. Confirm is enabled only when that key is set and the typed
 * temperature parses into the range.
 */
package com.dorrenor.ordermodule.dialog

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.torsavio.module.basecommon.extens.resolveOrderNo
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import com.dorrenor.widget.text.SimpleTextWatcher
import com.dorrenor.widget.toast.ToastHelper
import com.tencent.cos.xml.model.CosXmlResult
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.cos.TencentCloudUploader
import com.bralevex.library.baselibrary.oss.OssServiceManager
import com.bralevex.library.baselibrary.oss.UploadFileCallback
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.log.LogUtil
import com.bralevex.library.permission.PC
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.SinglePermissionExplainDialog
import com.bralevex.library.setOnClickAction
import com.bralevex.library.takephoto.TakePhotoHelper
import com.bralevex.library.takephoto.TakePhotoUtil
import com.bralevex.library.util.file.FileHelper
import com.bralevex.library.visible
import java.io.File
import java.text.SimpleDateFormat

/**
 * 乘客健康检测卡片
 *
 */
class HealthCheckDialog(context: Context, private val callback: ResultCallback) :
    BaseDialog(context) {

    companion object DialogLauncher {
        // 体温检查范围
        private val temperatureRange = Pair(30.0, 50.0)

        /**
         * Shared by every dialog, so the last show() call wins. It is parsed with toLong() in
         * uploadPhoto, and null falls back to the device clock.
         */
        private var serverTimeMillis: String? = null

        fun show(
            context: Activity,
            orderNo: String,
            callback: ResultCallback,
            serverTimeMillis: String?
        ): Dialog {
            val dialog = HealthCheckDialog(context, callback)
            dialog.orderNo = orderNo
            dialog.show()
            // Assigned after show(), but it is read only in uploadPhoto, which runs after a photo
            // has been taken.
            HealthCheckDialog.serverTimeMillis = serverTimeMillis
            return dialog
        }
    }


    /**
     * ownerActivity is needed for the permission request and the camera. When the context is not
     * an Activity, tapping take_pic does nothing.
     */
    init {
        if (context is Activity) {
            ownerActivity = context
        }
    }

    // 体温
    private var temperature: String? = null

    // 图片地址
    private var picturePath: String? = null

    /**
     * Set by show() after construction and before the dialog is shown; passed to resolveOrderNo
     * when a photo is taken.
     */
    private var orderNo: String? = null


    /**
     * 刷新确定按钮
     */
    private fun refreshConfirmButton() {
        val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
        btnConfirm.isEnabled = checkTemperature()
    }

    /**
     * 检查体温+图片是否完善
     */
    private fun checkTemperature(): Boolean {
        // Null or unparsable text becomes 0.0, which lies outside the range, so "36.5" passes
        // while "" or "3" (3.0) fails.
        val temp = try {
            temperature?.toDouble()
        } catch (e: NumberFormatException) {
            0.0
        } ?: 0.0
        // picturePath is set only when an upload succeeds, so the check stays false until then.
        return picturePath != null
                && picturePath?.isNotEmpty()!!
                && temp in temperatureRange.first..temperatureRange.second
    }

    override fun getContentViewResId() = R.layout.dialog_check_passenger_health

    override fun initView() {
        findViewById<EditText>(R.id.et_passenger_temperature).run {
            // Assigning the array replaces any filters the layout declared, leaving only the range
            // filter.
            filters = arrayOf(
                TemperatureRangeFilter(
                    temperatureRange.first,
                    temperatureRange.second
                )
            )
        }

        findViewById<EditText>(R.id.et_passenger_temperature).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Stores the raw text on every edit; parsing happens later in checkTemperature and
                // the confirm handler.
                temperature = s.toString()
                refreshConfirmButton()
            }
        })

        findViewById<LinearLayout>(R.id.take_pic)?.let {
            it.setOnClickAction {
                ownerActivity?.let {
                    PermissionManager.getInstance().requestPermission(
                        it,
                        arrayOf(Manifest.permission.CAMERA),
                        true
                    ) {
                        onGranted {
                            // ownerActivity is non-null here because this runs inside
                            // ownerActivity?.let.
                            TakePhotoHelper.getInstance().takePhoto(ownerActivity!!) {
                                onTakePhoto { picPathUri ->
                                    resolveOrderNo(picPathUri, orderNo) { uri, orderNo ->
                                        // 上传当前页面的User图片
                                        uploadPhoto(uri, orderNo)
                                    }
                                }
                            }
                        }

                        // Posts to the main handler to show the explanation dialog. The permission
                        // request continues only through pm.doNext(request) from that dialog's
                        // action.
                        onExplain { pm, request ->
                            GlobalTool.getMainHandler().post {
                                val pc = PC(
                                    "",
                                    "拍摄权限用于上传健康码、行程码、车辆消杀视频等功能。"
                                )
                                SinglePermissionExplainDialog.show(ownerActivity!!, pc) {
                                    pm.doNext(request)
                                }
                            }
                        }
                    }
                }
            }
        }

        findViewById<TextView>(R.id.btn_denied)?.let {
            it.setOnClickAction {
                callback.onDenied()
            }
        }
        findViewById<TextView>(R.id.btn_confirm)?.let {
            it.setOnClickAction {
                // 体温[30.0 - 50.0], 有值才可点击
                val temperatureValue = temperature?.toDouble()
                val picPath = picturePath
                if (checkTemperature()) {
                    if (temperatureValue != null && picPath != null) {
                        callback.onConfirmed(temperatureValue, picPath)
                    }
                } else {
                    ToastHelper.show(context.getString(R.string.str_invalid_temperature))
                }
            }
        }
    }

    private fun uploadPhoto(picPathUri: Uri, orderNo: String) {
        // The year and month folders come from the server time (the device clock when none was
        // given), while the file-name suffix uses the device clock, giving
        // epidemic_pic/yyyy/MM/orderNo_millis.
        val folderTime = serverTimeMillis?.toLong() ?: System.currentTimeMillis()
        // SimpleDateFormat uses the device's default time zone, so the folders follow local time
        // for the given millis.
        val ossPath =
            "epidemic_pic/${SimpleDateFormat("yyyy").format(folderTime)}/${
                SimpleDateFormat("MM").format(folderTime)
            }/${orderNo}_${System.currentTimeMillis()}"
        // The local temp file of the captured photo. It may be null, in which case the Tencent
        // path receives an empty string.
        val picPath = TakePhotoUtil.uri2FilePath(context, picPathUri)
        // The cached common config picks the backend: Tencent COS when the flag is set, otherwise
        // the OSS service. Both backends use the same bucket name and key.
        if (CommonCacheModel.getInstance().commonConfig.isUseTencentCloud) {
            TencentCloudUploader.uploadFile(
                context,
                EnvConfigManager.getOssBucketName(),
                ossPath,
                picPath ?: "",
                object : TencentCloudUploader.UploadListener {
                    // On failure only the temp file is removed; picturePath keeps any earlier
                    // successful key, so a previous photo still counts.
                    override fun onError(exception: Exception) {
                        // 删除临时图片 -- 失败
                        picPath?.let {
                            FileHelper.deleteFile(File(it))
                        }
                    }

                    override fun onSuccess(result: CosXmlResult) {
                        // View.post runs the state change and view updates on the main thread.
                        findViewById<ImageView>(R.id.taken_picture).post {
                            // 图片地址
                            picturePath = ossPath
                            refreshConfirmButton()
                            findViewById<ImageView>(R.id.taken_picture).setImageBitmap(
                                TakePhotoUtil.uri2Bitmap(context, picPathUri)
                            )
                            findViewById<CardView>(R.id.taken_picture_parent).visible()
                            // 删除临时图片 -- 成功
                            picPath?.let {
                                FileHelper.deleteFile(File(it))
                            }
                        }
                    }
                })
        } else {
            val ossService =
                OssServiceManager.getInstance().createOssService() ?: return
            ossService.uploadSingleFile(
                EnvConfigManager.getOssBucketName(),
                ossPath,
                picPath,
                object : UploadFileCallback {
                    override fun failure(count: Int, message: String?) {
                        // 删除临时图片 -- 失败
                        picPath?.let {
                            FileHelper.deleteFile(File(it))
                        }
                    }

                    // Progress is not shown.
                    override fun progress(count: Long, total: Long) {}

                    override fun success() {
                        findViewById<ImageView>(R.id.taken_picture).post {
                            // 图片地址
                            picturePath = ossPath
                            refreshConfirmButton()
                            findViewById<ImageView>(R.id.taken_picture).setImageBitmap(
                                TakePhotoUtil.uri2Bitmap(context, picPathUri)
                            )
                            findViewById<CardView>(R.id.taken_picture_parent).visible()
                            // 删除临时图片 -- 成功
                            picPath?.let {
                                FileHelper.deleteFile(File(it))
                            }
                        }
                    }
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogWindow = window!!
        val display = dialogWindow.windowManager.defaultDisplay

        val params = dialogWindow.attributes

        // For example, a 1080 px wide display gives a dialog 810 px wide.
        params.width = (display.width * 0.75).toInt()

        dialogWindow.attributes = params


        // Back press cannot close the dialog, and neither button dismisses it, since both only
        // call the callback.
        setCancelable(false)
    }

    /**
     * onDenied comes from the deny button. onConfirmed receives the parsed temperature and the
     * uploaded object key.
     */
    interface ResultCallback {
        fun onDenied()
        fun onConfirmed(temperature: Double, picturePath: String)
    }

    /**
     * Returns "" to drop the typed text and null to accept it unchanged. The new value is checked
     * as dest followed by source, which is the text as if typed at the end.
     */
    class TemperatureRangeFilter(
        private val min: Double,
        private val max: Double
    ) : InputFilter {
        override fun filter(
            source: CharSequence?, start: Int, end: Int,
            dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence? {

            LogUtil.e("source = $source, dest=$dest")

            // 首位只允许 3 到 5
            if ((dest == null || dest.toString().isEmpty())) {
                try {
                    // The whole inserted text is parsed as an int, so "4" passes while "2", "36"
                    // (a paste) and "." are rejected.
                    if (source.toString().toInt() < 3 || source.toString().toInt() > 5) {
                        return ""
                    }
                } catch (e: java.lang.NumberFormatException) {
                    return ""
                }
            }
            // 小数点后最多一位
            val destText = dest.toString()
            // A dot in the second-to-last position means one decimal digit is already present. For
            // example, "36.5" has its dot at index 2, which equals length - 2, so further input is
            // refused.
            if (destText.contains(".") && destText.indexOf(".") == destText.length - 2) {
                return ""
            }
            try {
                // For example, "4" + "9" gives 49.0 and is accepted, while "5" + "1" gives 51.0,
                // which exceeds max 50.0 and is dropped. "36" + "." gives 36.0 and is accepted.
                val value = (dest.toString() + source).toDouble()
                if (value > max) {
                    return ""
                }
            } catch (e: java.lang.NumberFormatException) {
                // ignore
            }
            // Null keeps the inserted text as is.
            return null
        }
    }
}
