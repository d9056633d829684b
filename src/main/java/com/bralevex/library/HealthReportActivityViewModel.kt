/*
 * Runs a driver's go-online and go-offline flow for a screen and posts each outcome to LiveData
 * that the screen observes. loadDriverState chains a one-time protocol check into a lookup of an
 * ongoing order and then into the start-work request. Any of these steps can end the chain with
 * Single.never after posting its own LiveData, such as a pending protocol, a resumed order or a
 * video dialog. Going offline runs the same lookup the other way round: an ongoing order is
 * resumed instead of calling stopWork. SessionStateCache.dialogEnabled is cleared before a start
 * or stop request and set again in every callback of the exec calls that send them.
 */
package com.bralevex.library

import android.app.Dialog
import android.content.Context
import androidx.core.app.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.extens.getType
import com.torsavio.module.basecommon.request.CoordinateRequest
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.business.R
import com.torsavio.module.business.model.entity.ResultEntity
import com.torsavio.module.business.ui.dialog.VideoDialog
import com.dorrenor.widget.dialog.loading.LoadingDialogHelper
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.event.TokenExpiredEvent
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.covid.gotoReportEdit
import com.bralevex.library.covid.gotoReportResult
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.extens.async
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Results leave only through the LiveData fields, and postValue lets callbacks run off the main
 * thread.
 */
class HealthReportActivityViewModel(val api: LxApi) : ViewModel() {
    val orderLiveData: MutableLiveData<OrderEntity> = MutableLiveData()
    val ttsEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val resultLiveData: MutableLiveData<ResultEntity> = MutableLiveData()
    val stopWorkLiveData: MutableLiveData<Any> = MutableLiveData()
    val messageLiveData: MutableLiveData<String> = MutableLiveData()
    val protocolLiveData: MutableLiveData<DriverProtocolResponse> = MutableLiveData()

    /**
     * Held so that updateVideoDialog can reach the dialog after startWork shows it; this class
     * only ever assigns it, never clears it.
     */
    private var videoDialog: VideoDialog? = null
    /**
     * Set by isLoginDateToday to today's yyyy-MM-dd string and handed to VideoDialog.
     */
    private var currentDate = ""

    /**
     * Halts the chain when entry 101 of the protocol map exists and is not granted: it is posted
     * to protocolLiveData and exec's success callback never runs, so the driver stays offline. A
     * granted or missing entry sets agreed and continues to the order lookup. A failed response or
     * a null map also continues, but without setting agreed, so the check repeats next time.
     */
    private fun checkDriverProtocol(withLoading: Boolean, context: Context): Single<HttpResult<Any>> =
        api.driverProtocol.async().flatMap { response ->
            if (response.isSuccess) {
                val data = response.data
                if (data != null) {
                    val item = data[101]
                    val granted = item?.hasGranted() ?: true
                    if (!granted) {
                        protocolLiveData.postValue(item)
                        Single.never<HttpResult<Any>>()
                    } else {
                        agreed = true
                        fetchCurrentOrders(withLoading, context)
                    }
                } else {
                    fetchCurrentOrders(withLoading, context)
                }
            } else {
                fetchCurrentOrders(withLoading, context)
            }
        }

    /**
     * agreed is shared by every instance for the life of the process, and only checkDriverProtocol
     * sets it.
     */
    companion object {
        var agreed = false   //运营协议，同意一次即可
    }

    /**
     * When the stored login date is not today and the session has a video, a video dialog blocks
     * going online. Single.never then delivers neither success nor error, so dialogEnabled stays
     * as it was. Otherwise the cached location is sent, with null fields when there is none.
     */
    private fun startWork(context: Context?): Single<HttpResult<Any>> {
        if (!isLoginDateToday(context) && SessionStateCache.instance.hasVideo) {
            // A dialog still showing is kept, so repeated calls don't stack dialogs; one that was
            // closed unwatched is replaced. updateVideoDialog forwards results to the held one.
            if (videoDialog?.isShowing != true) {
                videoDialog = VideoDialog(context!!, currentDate)
                videoDialog?.show()
            }
            return Single.never()
        }
        SessionStateCache.instance.dialogEnabled = false
        val request = CoordinateRequest(
            longitude = SessionStateCache.instance.location?.longitude,
            latitude = SessionStateCache.instance.location?.latitude,
            type = SessionStateCache.instance.location?.let { getType(it) }
        )
        return api.startWork(request).async()
    }

    /**
     * A loading dialog appears only when withMask is set and context is a ComponentActivity, and
     * only while the order request runs. A returned order is stored, posted and halts the chain,
     * so the driver resumes it instead of starting work. No order goes on to startWork.
     */
    private fun fetchCurrentOrders(
        withMask: Boolean,
        context: Context
    ): Single<HttpResult<Any>> =
        api.currentOrders().async().subscribeWithDialog(
            if (withMask && context is ComponentActivity) LoadingDialogHelper.loadingDialog(context, null) else null
        ).flatMap { response ->
            val order = response.data
            if (response.isSuccess) {
                if (order != null) {
                    SessionStateCache.instance.startOrder(order)
                    orderLiveData.postValue(order)
                    Single.never<HttpResult<Any>>()
                } else startWork(context)
            } else {
                // A failed response becomes a VenusApiException, with code -1 when none is given,
                // which reaches exec's error path.
                Single.error<HttpResult<Any>>(
                    VenusApiException(
                        response.code ?: -1,
                        response.msg
                    )
                )
            }

        }

    /**
     * 本地记录的登录日期是否等于当前日期，同时记录当前日期
     */
    private fun isLoginDateToday(context: Context?): Boolean {
        // Compares against the string stored under LoginTime; nothing here writes it back. The
        // format uses the device's default time zone, so the stored value must have been written
        // in the same yyyy-MM-dd form to match.
        val date = SharedPreferencesUtils.getSharedPreferences(context, "LastLoginTime")
            .getString("LoginTime", "2022-03-08")
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        currentDate = today
        return date == today
    }

    /**
     * The car number check loads driver info alongside the main chain rather than before it. The
     * protocol request runs only until agreed is set. context must be a LifecycleOwner, or the
     * cast throws ClassCastException.
     */
    fun loadDriverState(
        context: Context,
        showDialog: Boolean,
        withLoading: Boolean,
        useTts: Boolean
    ) {
        if (SessionStateCache.instance.user.carNo.isNullOrEmpty()) {
            loadDriverInfoAndScheduling(context)
        }

        LxHttpUtil.exec(
            if (!agreed) {
                checkDriverProtocol(withLoading, context)
            } else {
                fetchCurrentOrders(withLoading, context)
            },
            context as LifecycleOwner,
            {
                // Success path: dialogs are re-enabled, the session goes online, and when useTts
                // is set a prompt is spoken.
                SessionStateCache.instance.dialogEnabled = true
                SessionStateCache.instance.goOnline()
                if (useTts) {
                    // The second callback speaks the plain start-work prompt, the same one used
                    // when health reports are disabled.
                    SessionStateCache.instance.checkHealthReportRule(api, context as LifecycleOwner, {
                        if (SessionStateCache.instance.healthReportEnabled == true) {
                            // Configured text is preferred; the bundled fallback is spoken only
                            // when the config or its field is null.
                            SessionStateCache.instance.getTtsConfig()?.poeDriverOut?.let {
                                SpeechManager.speak(it, Scene.Application)
                            } ?: SpeechManager.speak(
                                context.getString(R.string.prompt_protect_covid_19_when_start_work),
                                Scene.Application,
                                30
                            )
                        } else {
                            SessionStateCache.instance.getTtsConfig()?.driverOut?.let {
                                SpeechManager.speak(it, Scene.Application)
                            } ?: SpeechManager.speak("系统正在为您加速派单", Scene.Application, 30)
                        }
                    }, {
                        SessionStateCache.instance.getTtsConfig()?.driverOut?.let {
                            SpeechManager.speak(it, Scene.Application)
                        } ?: SpeechManager.speak("系统正在为您加速派单", Scene.Application, 30)
                    })
                }
                ttsEnabledLiveData.postValue(useTts)
            },
            {
                // The error callbacks both re-enable dialogs and post a ResultEntity; only the
                // third one checks a code for health-report steps.
                SessionStateCache.instance.dialogEnabled = true
                resultLiveData.postValue(ResultEntity(it.errorCode, it.msg))
            },
            {
                SessionStateCache.instance.dialogEnabled = true
                // 102006 opens the report prompt with first-time wording and 102007 with repeat
                // wording, while 102008 jumps to the report result screen. The result is posted
                // for every code.
                when (it.code) {
                    102006 -> promptHealthReport()
                    102007 -> promptHealthReport(true)
                    102008 -> JumpUtil.gotoReportResult()
                }
                resultLiveData.postValue(ResultEntity(it.code, it.msg))
            }
        )
    }

    /**
     * Sends two independent requests and ignores the failures of both. A driver whose audit status
     * is processing, failed or not submitted is not saved; TokenExpiredEvent(false) is posted
     * instead.
     */
    fun loadDriverInfoAndScheduling(activity: Context) {
        val owner = activity as LifecycleOwner
        LxHttpUtil.exec(
            api.driverInfo, owner, {
                if (it != null) {
                    val auditStatus = it.auditStatus
                    if (auditStatus != UserEntity.AuthStatus.AUTH_PROCESSING.state && auditStatus != UserEntity.AuthStatus.AUTH_FAIL.state && auditStatus != UserEntity.AuthStatus.NO_AUTH.state) {
                        SessionStateCache.instance.saveUser(it, false)
                    } else {
                        EventBus.getDefault().post(TokenExpiredEvent(false))
                    }
                }
            }, {}, {}
        )

        LxHttpUtil.exec(
            api.driverSchedulingInfo, owner, {
                if (it != null) {
                    SessionStateCache.instance.setScheduling(it)
                }
            }, {}, {}
        )
    }

    /**
     * Uses whichever activity is in front, so nothing is shown when there is none. again switches
     * both the message and the button text and is passed on to the edit screen. A missing brand
     * name is sent as a single space.
     */
    private fun promptHealthReport(again: Boolean = false) {
        ActivityLifecycleManager.getForegroundActivity()?.run {
            val prompt = if (!again) {
                getString(R.string.prompt_daily_health_report)
            } else {
                getString(R.string.prompt_daily_health_report_repeat)
            }
            val positiveString = if (!again) {
                getString(R.string.str_goto_report)
            } else {
                getString(R.string.str_goto_upload)
            }
            HintDialogHelper.showOneHintButtonConfirmDialog(
                this@run, prompt, positiveString
            ) {
                val brandName =
                    CommonCacheModel.getInstance().commonConfig.getBrandName()
                JumpUtil.gotoReportEdit(again, brandName ?: " ", SessionStateCache.instance.user.uid)
            }
        }
    }

    /**
     * Subscribes on the main thread so doOnSubscribe can show the dialog. doFinally dismisses it
     * on success, error or disposal.
     */
    private fun <T> Single<T>.subscribeWithDialog(dialog: Dialog?): Single<T> =
        this.subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialog?.show() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .doFinally { dialog?.dismiss() }

    /**
     * Forwards state to the dialog held from startWork, and does nothing before one has been
     * created.
     */
    fun updateVideoDialog(recordScene: Int?, paused: Boolean) {
        videoDialog?.updateState(recordScene, paused)
    }

    /**
     * Sends the cached location, with null fields when there is none. The loading dialog and the
     * spoken confirmation happen only with showLoading, which the public fetchCurrentOrders passes
     * as true. goOffline runs only on success; both error paths post their message instead.
     */
    fun stopWork(activity: Context, showLoading: Boolean = false) {
        with(SessionStateCache.instance.location) {
            val coordinateRequest = CoordinateRequest(
                longitude = this?.longitude,
                latitude = this?.latitude,
                type = this?.let { getType(it) }
            )
            SessionStateCache.instance.dialogEnabled = false
            LxHttpUtil.exec(
                api.stopWork(coordinateRequest),
                activity as LifecycleOwner,
                if (showLoading && activity is ComponentActivity) LoadingDialogHelper.loadingDialog(activity, null) else null,
                {
                    SessionStateCache.instance.dialogEnabled = true
                    if (showLoading) SpeechManager.speak(
                        BaseApplication.appContext.getString(R.string.str_stop_order),
                        Scene.Application
                    )
                    SessionStateCache.instance.goOffline()
                    stopWorkLiveData.postValue(it)
                },
                {
                    SessionStateCache.instance.dialogEnabled = true
                    messageLiveData.postValue(it.msg)
                },
                {
                    SessionStateCache.instance.dialogEnabled = true
                    messageLiveData.postValue(it.msg)
                }
            )
        }
    }

    /** 收车前查进行中的订单：有则恢复订单，没有才收车 */
    fun fetchCurrentOrders(context: Context) {
        // Unlike the private overload, this one shows no loading dialog and does not halt a chain.
        // An order is resumed directly; otherwise stopWork runs with the loading dialog and
        // speech.
        LxHttpUtil.exec(api.currentOrders(), context as LifecycleOwner, { order ->
            if (order != null) {
                SessionStateCache.instance.startOrder(order)
                orderLiveData.postValue(order)
            } else stopWork(context, true)
        }, { messageLiveData.postValue(it.msg) }, { messageLiveData.postValue(it.msg) })
    }

    fun agreeMixedScheduling(activity: Context, function: () -> Unit) {
        // function runs only on success, and errors are dropped without any message.
        LxHttpUtil.exec(api.agreeMixedScheduling(), activity as LifecycleOwner, { function.invoke() }, {}, {})
    }
}
