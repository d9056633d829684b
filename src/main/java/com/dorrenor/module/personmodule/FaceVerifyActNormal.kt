/*
 * Runs a face liveness check behind a camera-permission request, shows the outcome, then closes.
 * Once the permission is granted, the presenter fetches a token and FaceIDManager runs detection
 * with it. A success code sends the same token back for verification. That result fills the result
 * layout and sets bindSuccess, and a countdown then relabels the return button each second. When
 * the countdown completes or the button is tapped, bindSuccess is posted as a
 * FaceVerifyResultEvent and the activity finishes; a failed detection finishes without posting.
 */
package com.dorrenor.module.personmodule

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.torsavio.module.basecommon.event.FaceVerifyResultEvent
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.log.LogEntry
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.manager.DetectCallback
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.face.FaceIDManager
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.permission.PC
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.SinglePermissionExplainDialog
import io.reactivex.disposables.Disposable
import com.bralevex.library.FaceVerifyPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import com.bralevex.library.ToastHelper
import io.reactivex.schedulers.Schedulers
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class FaceVerifyActNormal : com.torsavio.module.basecommon.base.BaseKoinActivity() {

    /**
     * Resolved on first access and then reused for both the token request and the verification
     * call.
     */
    private val viewModel by lazy { getViewModel(FaceVerifyPresenter::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.activity_face_verify_normal
    }

    override fun isGradientStatusBar(): Boolean {
        return false
    }

    override fun statusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.white)
    }

    override fun navigationBarColor(): Int {
        return ContextCompat.getColor(this, R.color.white)
    }

    override fun isBarDarkMode(): Boolean {
        return false
    }

    override fun getBarTitle(): String {
        return "人脸验证"
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_black_back
    }

    /**
     * The toolbar back action calls closeActivity rather than postResultAndFinish, so no
     * FaceVerifyResultEvent is posted from here.
     */
    override fun getNavigationListener(): () -> Unit {
        return {
            closeActivity()
        }
    }

    override fun initView() {

        PermissionManager
            .getInstance()
            .requestPermission(this, arrayOf(Manifest.permission.CAMERA), true, {
                onGranted {

                    // Shown before the token request; notifyResult or the verification callbacks
                    // dismiss it.
                    showLoadingDialog()

                    viewModel.getFaceToken {
                        // A null bizToken is passed on as an empty string rather than stopping
                        // here, and the same token is reused for verifyFace below.
                        FaceIDManager.startDetect(this@FaceVerifyActNormal, it.bizToken ?: "", object : DetectCallback {
                            override fun setFilePath(livenessFilePath: String?) {
                                Log.e("faceidv5", "onLivenessFileCallback : livenessFilePath=$livenessFilePath")
                            }

                            // Only errorCode 1000 leads to server verification; any other code is
                            // logged, may show a toast, and closes the screen.
                            override fun onDetectFinish(errorCode: Int, reason: String?, messageJson: String?) {
                                if (errorCode == 1000) {

                                    //提交活体验证信息
                                    showLoadingDialog()
                                    // The first callback receives the verification result; the
                                    // second runs on failure and always shows the failed state.
                                    viewModel.verifyFace(it.bizToken ?: "", {

                                        dismissLoading()

                                        findViewById<ConstraintLayout>(R.id.res_layout).visibility = View.VISIBLE
                                        // Set before the countdown starts because both the button
                                        // label and the posted event read this field; for example,
                                        // passed=true gives the return-to-wallet label.
                                        bindSuccess = it.passed

                                        findViewById<ImageView>(R.id.res_img).setImageResource(
                                            if (it.passed) R.drawable.ic_face_success else R.drawable.ic_face_faild
                                        )

                                        findViewById<TextView>(R.id.res_tv).setText(
                                            if (it.passed) "身份核验通过" else "身份核验失败")

                                        startCountdown()
                                    }, {

                                        // bindSuccess is left untouched here, so from its initial
                                        // false the label reads as rebind and the event reports
                                        // false.
                                        dismissLoading()

                                        findViewById<ConstraintLayout>(R.id.res_layout).visibility = View.VISIBLE

                                        findViewById<ImageView>(R.id.res_img).setImageResource(
                                            R.drawable.ic_face_faild
                                        )

                                        findViewById<TextView>(R.id.res_tv).setText(
                                            "身份核验失败")
                                        startCountdown()
                                    })

                                } else {

                                    // Failed detection codes are reported to LogServer before any
                                    // toast or finish.
                                    val logEntry = LogEntry(
                                        "faceidv5", "人脸校验失败code：${errorCode}"
                                    )
                                    LogServer.instance.report(logEntry,true)

                                    //人脸超时
                                    if (errorCode == 1018) {
                                        ToastHelper.show(this@FaceVerifyActNormal,"核验超时，请重新核验");
                                    }

                                    // When the stored env value is 2 (a missing value defaults to
                                    // 9), the raw SDK reason is also shown, with a null reason
                                    // becoming an empty message.
                                    if(SPUtil.getInt("env", 9) == 2){
                                        ToastHelper.show(this@FaceVerifyActNormal,reason ?: "")
                                    }
                                    // Finishes directly, so a failed detection posts no
                                    // FaceVerifyResultEvent.
                                    finish()
                                }

                            }

                            override fun notifyResult(errorCode: Int, errorMessage: String?) {
                                // Closes the loading dialog opened before the token request when
                                // the SDK reports its pre-detection result.
                                dismissLoading()
                                Log.e("faceidv5", "onPreDetectFinish : errorCode=$errorCode,errorMessage=$errorMessage")
                            }

                            override fun setScreenFileInfo(megliveLocalFileInfo: MegliveLocalFileInfo?) {

                            }
                        })
                    }
                }
                // The explanation dialog is posted to the main thread, and manager.doNext(request)
                // continues the permission request only from the dialog's callback.
                onExplain { manager, request ->
                    GlobalTool.getMainHandler().post {
                        val explanation =
                            PC(
                                "",
                                "拍摄权限用于人脸认证的图像采集"
                            )
                        SinglePermissionExplainDialog.show(this@FaceVerifyActNormal, explanation, {
                            manager.doNext(request)
                        })
                    }
                }
            })
    }

    /**
     * Holds the running countdown so the button click and onDestroy can stop it.
     */
    private var timerDisposable: Disposable? = null
    private  var bindSuccess: Boolean = false
    private fun startCountdown(isSuccess: Boolean? = false) {

        // interval(0, 1s) emits tick 0 at once and take(4) stops after tick 3, so the mapper
        // yields 3, 2, 1, 0 about a second apart before onComplete; updates arrive on the main
        // thread and the chain is tied to ON_DESTROY.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(4)
            .map(CountdownMapper.remainingSeconds)
            .subscribeOn(Schedulers.from(GlobalExecutor.getIOExecutor("FaceVerifyAct")))
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .subscribeWith(object : DisposableObserver<Long>() {
                override fun onNext(seconds: Long) {
                    updateButtonText(seconds)
                }

                // Errors are swallowed, so an errored timer neither posts the event nor finishes
                // the activity.
                override fun onError(t: Throwable) {}

                override fun onComplete() {
                    postResultAndFinish()
                }

                private fun updateButtonText(count: Long) {
                    // The safe call skips the update if the button is not found.
                    findViewById<Button>(R.id.btn_ret_main)?.let {
                        it.text = if(bindSuccess){"绑定成功，返回钱包  ${count}秒"}else{"重新绑定账号 ${count}秒"}
                    }

                }
            })

    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops a timer still running at destruction, so its onComplete cannot post afterwards.
        timerDisposable?.dispose()
    }
    private fun postResultAndFinish() {
        // Carries whatever bindSuccess holds at this moment, which is false unless a passed
        // verification set it.
        EventBus.getDefault().post(FaceVerifyResultEvent(bindSuccess))
        finish()
    }
    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun registerListener() {
        findViewById<Button>(R.id.btn_ret_main).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The timer is disposed first so its onComplete cannot post a second event after
                // this one.
                timerDisposable?.dispose()
                postResultAndFinish()
            }

        })
    }

}
