/*
 * Runs a face-verification screen. It shows the masked user name, and it enables the verify button
 * only when the intent says face access is already authorized or after the user ticks a consent
 * checkbox. Once runCountdown is started, a three-second countdown is shown on the return button.
 * After the countdown it posts a FaceVerifyEvent carrying passed and useTts through EventBus, then
 * closes the activity. The two buttons are handled by listener objects that receive this activity.
 */
package com.torsavio.module.business.ui.activity

import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.event.FaceVerifyEvent
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.business.R
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.bralevex.library.FaceVerifyPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.bralevex.library.util.span.SpanUtils

import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_face_verify.*

import org.greenrobot.eventbus.EventBus

class FaceVerifyAct : BaseKoinActivity() {

    val presenter by lazy { getViewModel(FaceVerifyPresenter::class.java) }
    /**
     * Both flags come from intent extras on first access and default to false when the extra is
     * absent.
     */
    private val useTts by lazy { intent.getBooleanExtra("useTts", false) }
    private val faceAuthorized by lazy {
        intent.getBooleanExtra("faceAuthorized", false)
    }

    /**
     * This value is sent in the result event, so it must be set before the countdown completes;
     * left untouched, it reports false.
     */
    var passed = false
    /**
     * The subscription is kept so that onDestroy can cancel a countdown that is still running.
     */
    var disposable: Disposable? = null

    override fun registerListener() {
        btn_verify.setOnClickListener(FaceVerifyStartClickListener(this))
        btn_ret_main.setOnClickListener(FaceVerifyReturnClickListener(this))
    }

    fun runCountdown() {

        // The interval emits ticks 0, 1, 2 and 3 at one-second steps, starting at once, and
        // take(4) ends it after the fourth. CountdownMapper maps these to 3, 2, 1 and 0, so the
        // button reads 3s down to 0s. The result is posted about three seconds after the call.
        disposable =
            Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(3 + 1)
                .map(CountdownMapper.instance)
                .subscribeOn(Schedulers.from(GlobalExecutor.getIOExecutor("FaceVerifyAct")))
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onComplete() {
                        postResultAndFinish()
                    }

                    override fun onNext(t: Long) {
                        showCountdown(t)
                    }

                    fun showCountdown(t: Long) {
                        // The safe call skips the update if the synthetic view lookup returns
                        // null.
                        btn_ret_main?.apply {
                            text = "返回首页  ${t}秒"
                        }
                    }

                    override fun onError(e: Throwable) {}
                })
    }

    fun postResultAndFinish() {
        EventBus.getDefault()
            .post(FaceVerifyEvent(passed, useTts))
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_face_verify
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_black_back
    }

    override fun getNavigationListener(): (() -> Unit)? {
        return {
            closeActivity()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        name_tv.text =
            "验证仅能有 ${SessionStateCache.instance.maskedName} 本人完成，同时授权平台截取照片用于信息核验。"
    }

    override fun initView() {
        // With prior authorization the button is usable at once, and the consent views stay at
        // their layout visibility.
        btn_verify.isEnabled = faceAuthorized
        if (faceAuthorized) {
            return
        }
        cb_protocol_stuff.visibility = View.VISIBLE
        tv_protocol_stuff.visibility = View.VISIBLE
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the tap background.
        tv_protocol_stuff.movementMethod = LinkMovementMethod.getInstance()
        tv_protocol_stuff.highlightColor =
            ContextCompat.getColor(this, R.color.transparent)
        tv_protocol_stuff.text =
            SpanUtils(this)
                .append("我已阅读并同意签署")
                .append("《个人信息共享说明》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        JumpUtil.gotoWebview("https://m.mobility.example/app-agreement/face-agreement.html")
                    }

                    // Skipping super leaves the default link underline off and applies only the
                    // primary color.
                    override fun updateDrawState(textPaint: TextPaint) {
                        textPaint.color =
                            ContextCompat.getColor(
                                this@FaceVerifyAct,
                                R.color.colorPrimary
                            )
                    }
                })
                .create()
        // Unticking the box disables the button again, so verification needs consent to stay
        // given.
        cb_protocol_stuff.setOnCheckedChangeListener { _, isChecked ->
            btn_verify.isEnabled = isChecked
        }
    }

    override fun getBarTitle(): String {
        return "人脸验证"
    }

    override fun isBarDarkMode(): Boolean {
        return false
    }

    override fun statusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.white)
    }

    override fun navigationBarColor(): Int {
        return ContextCompat.getColor(this, R.color.white)
    }

    override fun isGradientStatusBar(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
