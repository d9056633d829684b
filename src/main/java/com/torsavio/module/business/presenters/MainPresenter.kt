package com.torsavio.module.business.presenters

import android.content.Context
import android.content.Intent
import com.bralevex.library.FaceVerifyViewModel
import com.bralevex.library.HealthReportActivityViewModel
import com.bralevex.library.HintDialogHelper
import com.bralevex.library.LocationHelper
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.FaceVerifyEvent
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.MixedSchedulingEvent
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.torsavio.module.business.ui.activity.MainActivity
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.context.GlobalContext

/**
 * The home screen's logic: its data from the backend, and starting and stopping work through the
 * view model, whose results it shows.
 */
class MainPresenter(private val activity: MainActivity, context: Context) {
    private val api: LxApi = GlobalContext.get().get()
    private lateinit var viewModel: HealthReportActivityViewModel
    private var adsShown = false
    private var updatePrompted = false

    /** A pushed system message raises the count behind the toolbar's dot. */
    private val pushListener = TcpUtil.PushListener { event, _ ->
        if (event == "systemMessage") {
            SessionStateCache.instance.message.pushMessageCount++
            activity.updateRedTip()
        }
    }

    /** Follows the view model's results and the face check's; the tools and whether the safety video exists are loaded once. */
    fun bindView(activity: MainActivity, viewModel: HealthReportActivityViewModel) {
        this.viewModel = viewModel
        EventBus.getDefault().register(this)
        TcpUtil.getInstance().addPushListener(pushListener)
        SessionStateCache.instance.checkVideoExists()
        viewModel.ttsEnabledLiveData.observe(activity) { onWorkStatusChanged() }
        viewModel.orderLiveData.observe(activity) {
            onWorkStatusChanged()
            OrderOperationActivity.start(activity, it.orderNo)
        }
        viewModel.stopWorkLiveData.observe(activity) { onWorkStatusChanged() }
        viewModel.resultLiveData.observe(activity) { ToastHelper.show(it.msg) }
        viewModel.messageLiveData.observe(activity) { ToastHelper.show(it) }
        viewModel.protocolLiveData.observe(activity) {
            HintDialogHelper.showOneHintButtonConfirmDialog(activity, "${it.title}\n${it.content}", "我知道了") {}
        }
        exec(api.queryTools()) { activity.showToolsList(it.orEmpty()) }
    }

    /** Banner, messages and the tired check; the advertisements pop up on the first load only. */
    fun refreshMainPage() {
        exec(api.queryAds()) { ads ->
            ads ?: return@exec
            activity.showBanner(ads)
            if (!adsShown) {
                adsShown = true
                activity.showAdvertisements(ads)
            }
        }
        exec(api.messageList()) { activity.onMessageListLoaded(it) }
        exec(api.checkTired()) { activity.showTiredAlert(it) }
        activity.refreshCardView()
    }

    fun loadTodaySummary() {
        exec(api.todaySummary()) { it?.let(activity::showTodaySummary) }
    }

    /** A newer release is offered once, with its download page. */
    fun checkAppUpdateAsync() {
        if (updatePrompted) return
        exec(api.appVersion()) { version ->
            val url = version?.downloadUrl
            val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            if (version == null || version.versionCode <= installed || url.isNullOrEmpty() || updatePrompted) return@exec
            updatePrompted = true
            HintDialogHelper.showOneHintButtonConfirmDialog(activity, "发现新版本", "立即更新") { JumpUtil.gotoWebview(url) }
        }
    }

    /** Mixed scheduling is confirmed first: agreeing is remembered for the driver and starts work. */
    fun showFlowShareDialog(activity: MainActivity) {
        HintDialogHelper.showOneHintButtonConfirmDialog(activity, "当前为混合派单模式，出车后将同时接收多种订单", "同意并出车") {
            viewModel.agreeMixedScheduling(activity) {
                SPUtil.putBoolean("mixed_scheduling_local" + SessionStateCache.instance.user.uid, false)
                startWorkFlow(activity)
            }
        }
    }

    /** The face check first: a penalty says why, a needed check opens FaceVerifyAct (its event goes on), else work starts. */
    fun startWorkFlow(activity: MainActivity) {
        activity.getViewModel(FaceVerifyViewModel::class.java).checkFaceVerify { check ->
            when {
                check.inPenalty -> ToastHelper.show(check.msg)
                check.needVerify -> activity.startActivity(
                    Intent(activity, FaceVerifyAct::class.java).putExtra("useTts", true).putExtra("faceAuthorized", check.faceAuthorized)
                )
                else -> startWork(true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFaceVerified(event: FaceVerifyEvent) {
        if (event.passed) startWork(event.useTts)
    }

    /** Starting or stopping work asked for by the floating window. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainAction(event: MainAction) {
        when (event.action) {
            MainAction.Action.ACTION_START -> startWorkFlow(activity)
            MainAction.Action.ACTION_STOP -> notifyViewModelActivity(activity)
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMixedScheduling(event: MixedSchedulingEvent) = showFlowShareDialog(activity)

    private fun startWork(useTts: Boolean) {
        LocationHelper.get().start()
        viewModel.loadDriverState(activity, true, true, useTts)
    }

    /** Stops work, with the loading dialog and the spoken notice. */
    fun notifyViewModelActivity(activity: MainActivity) = viewModel.stopWork(activity, true)

    /** A tired driver who is online is taken offline. */
    fun handleTiredOnline(activity: MainActivity, showLoading: Boolean) = viewModel.stopWork(activity, showLoading)

    /** The safety video's progress: paused is true when the home screen is left, false when it is back. */
    fun updateViewModelFlag(progress: Int, paused: Boolean) = viewModel.updateVideoDialog(progress, paused)

    fun releaseResources(activity: MainActivity) {
        EventBus.getDefault().unregister(this)
        TcpUtil.getInstance().removePushListener(pushListener)
    }

    private fun onWorkStatusChanged() {
        activity.updateWorkStatus()
        activity.refreshFragments()
    }

    private fun <T> exec(src: Single<HttpResult<T>>, onSuccess: (T) -> Unit) = LxHttpUtil.exec(src, activity, onSuccess, {}, {})
}
