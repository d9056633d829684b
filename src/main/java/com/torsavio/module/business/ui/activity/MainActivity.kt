/*
 * Runs the driver home screen: a bottom bar to start or end work, a tools grid, a banner, a
 * latest-message preview and today's order summary. MainPresenter is created in initData and does
 * the loading. Results come back through the public show and refresh methods, which write them
 * into views. State is shared through the SessionStateCache singleton and SPUtil preferences. A
 * shouldRefresh flag, reset in onStop, limits the full reload and the six-minute polling timer to
 * the first resume and to each return from the background. A one-shot idle handler runs background
 * checks, and push or points-mall extras are read from both the launch intent and later intents.
 */
package com.torsavio.module.business.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.entity.MessageEntityJsonAdapter
import com.torsavio.module.basecommon.extens.formatTime
import com.torsavio.module.basecommon.response.driver.AdsResponse
import com.torsavio.module.basecommon.response.driver.MessageListResponse
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.driver.SystemMessage
import com.torsavio.module.basecommon.response.driver.TiredResponse
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.basecommon.ui.PreventTiredDialog
import com.torsavio.module.business.R
import com.torsavio.module.business.presenters.MainPresenter
import com.torsavio.module.business.ui.activity.main.MainBannerView
import com.torsavio.module.business.ui.activity.main.MainCardView
import com.torsavio.module.business.ui.activity.main.PageSelectionState
import com.torsavio.module.business.ui.adapter.GridSpacingDecoration
import com.torsavio.module.business.ui.adapter.ToolsAdapter
import com.torsavio.module.business.ui.dialog.AdvertisementsDialog
import com.torsavio.module.business.ui.dialog.GrantPermissionDialog
import com.torsavio.module.business.ui.window.FloatWindowManager
import com.torsavio.module.business.utils.PushMessageHandler
import com.dorrenor.widget.toast.ToastHelper
import com.dorrenor.widget.view.HomeBottomBar
import com.bralevex.library.ClickHelper
import io.reactivex.functions.Consumer
import com.bralevex.library.DimenUtil
import com.bralevex.library.HealthReportActivityViewModel
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bralevex.library.PermissionUtil
import com.bralevex.library.Refreshable
import com.bralevex.library.SessionStateCache
import com.bralevex.library.SizeUtil
import com.bralevex.library.ToolJumpUtil
import com.bralevex.library.UrlUtil
import com.bralevex.library.ViewModelParams
import com.bralevex.library.activity.tianpeng.ui.http.IntegralApiManager
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.crash.CrashUtil
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.log.LogUtil
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.base.TimeUtils
import com.bralevex.library.util.device.BatteryUtil
import com.bralevex.library.util.device.NetworkUtil
import com.bralevex.library.util.json.MoshiFactory
import com.bralevex.library.util.span.SpanUtils
import com.bralevex.library.util.storage.SPUtil
import io.reactivex.Observable
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Lets ARouter open this screen by its path string.
 */
@Route(path = "/app/home")
class MainActivity : BaseKoinActivity() {

    /**
     * Assigned in initData. Any code that touches it before then throws, so lifecycle callbacks
     * that use it depend on initData having run.
     */
    private lateinit var mPresenter: MainPresenter
    /**
     * Resolved lazily by Koin with ViewModelParams arguments, then handed to the presenter in
     * initData.
     */
    private val viewModel by viewModel<HealthReportActivityViewModel>(parameters = ViewModelParams.getParameters())
    /**
     * Starts true and is set true again in onStop. A pause followed by a resume without a stop
     * therefore skips the reload in onResume.
     */
    private var shouldRefresh = true
    /**
     * Created in setupToolsAdapter and attached to the RecyclerView only once showToolsList
     * receives a non-empty list.
     */
    private var toolsAdapter: ToolsAdapter? = null
    /**
     * Keeps the last non-null message given to showLatestMessage. A null message leaves it
     * unchanged.
     */
    private var latestMessage: SystemMessage? = null
    /**
     * Time in epoch milliseconds of the back press that showed the exit toast. The starting value
     * of 0 makes the first press always show the toast.
     */
    private var lastBackPressTime = 0L

    /**
     * Set from the video screen's result, or -1 if the extra is missing. It is reported to the
     * presenter in onPause and onRestart.
     */
    private var videoProgress = 0

    override fun getLayoutId() = R.layout.activity_main
    override fun isBarDarkMode() = true
    override fun getBarTitle() = getString(R.string.app_name)
    override fun getNavigationIcon(): Int? = R.drawable.ic_account
    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing person-center screen forward instead of
     * stacking a new one.
     */
    override fun getNavigationListener(): (() -> Unit)? = {
        JumpUtil.gotoPath("/person/center", addFlags = listOf(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so RPC setup is done before any base-class creation work.
        RpcImplManager.init(appContext)

        // updateWorkStatus treats any status other than ONLINE or OFFLINE as offline for the
        // bottom bar.
        SessionStateCache.instance.markWorkStatusUnknownPassive()

        // Reads back the key written in onSaveInstanceState. A fresh start uses page 0. It is set
        // before super.onCreate is called.
        PageSelectionState.INSTANCE.selectedPage = if (savedInstanceState != null) {
            savedInstanceState.getInt("tabIndex")
        } else 0

        super.onCreate(savedInstanceState)
        updateNavRedTip()
        // The toolbar menu icon opens the message list, and its result is handled in
        // onActivityResult.
        mToolbar?.setMenuIcon(R.drawable.ic_messages)
        mToolbar?.setMenuIconListener {
            UmengUtil.stat(R.string.umeng_click_msg)
            openMessages()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        mPresenter = MainPresenter(this, appContext)
        mPresenter.bindView(this, viewModel)
        // The handler returns false, so it runs once, the first time the main queue goes idle.
        // onDestroy removes it in case it has not run yet.
        Looper.myQueue().addIdleHandler(idleHandler)
    }

    override fun initView() {
        initRecyclerView()
        // 设置卡片的FragmentManager
        findViewById<MainCardView>(R.id.mainCardView).setFragmentManager(supportFragmentManager)
    }

    private fun initRecyclerView() {
        // 初始化Tools适配器
        setupToolsAdapter()
    }

    override fun registerListener() {

        findViewById<HomeBottomBar>(R.id.bottomBar).setMBottomViewListener(object : HomeBottomBar.BottomViewListener {
            // Two gates must pass before any work flow starts: network availability first, then an
            // open TCP connection. Each failure shows a toast and stops.
            override fun onStartCar() {
                UmengUtil.stat(R.string.umeng_click_start_car)
                if (!NetworkUtil.isNetworkAvailable(this@MainActivity)) {
                    ToastHelper.show(getString(R.string.str_exception_try_later))
                    return
                }
                if (!TcpUtil.getInstance().isConnected) {
                    ToastHelper.show("账号登录异常，请退出账号重新登录")
                    return
                }

                val scheduling = SessionStateCache.instance.getScheduling()
                // The share dialog appears only when alertState is 1 and the per-user flag is
                // true, and the flag defaults to true when never saved. For example, alertState 1
                // with no saved flag shows the dialog, while alertState 0 or a saved false goes
                // straight to startWorkFlow.
                val needCheckSchedulingRule = scheduling?.alertState == 1
                if (needCheckSchedulingRule && SPUtil.getBoolean(
                        "mixed_scheduling_local" + SessionStateCache.instance.user.uid,
                        true
                    )
                ) {
                    mPresenter.showFlowShareDialog(this@MainActivity)
                } else {
                    mPresenter.startWorkFlow(this@MainActivity)
                }
            }

            override fun onEndCar() {
                UmengUtil.stat(R.string.umeng_click_end_car)
                mPresenter.notifyViewModelActivity(this@MainActivity)
            }

            override fun onSetting() {
                JumpUtil.gotoPath("/person/mode_setting")
            }
        })

        // The latest-message row may be absent from the layout, so the click is bound only when
        // the view is found.
        val latestMessageView = findViewById<ConstraintLayout>(R.id.ll_latest_message)
        if (latestMessageView != null) {
            ClickHelper.bindClick(latestMessageView, {
                openMessages()
            })
        }

        findViewById<MainCardView>(R.id.mainCardView).setupListeners()

        // 今日流水点击
        findViewById<TextView>(R.id.tv_today_order_amount).setOnClickListener(BillDailyClickListener(this))

    }

    override fun onResume() {
        super.onResume()
        // Reloads config and the main page, starts polling and syncs the red tip and bottom-bar
        // status, once per stop/start cycle.
        if (shouldRefresh) {
            shouldRefresh = false
            ConfigHelper.loadConfig(appContext)
            mPresenter.refreshMainPage()
            startRefreshTimer()

            updateRedTip()
            updateWorkStatus()
        }
        // Unlike the block above, the update check and stopping the floating window happen on
        // every resume. onStop starts the window again.
        mPresenter.checkAppUpdateAsync()
        FloatWindowManager.stopSuspendService(this)
    }

    /**
     * Maps the cached status to the bottom bar's two states. ON_SERVICE and any unknown status
     * both fall to the else branch and show not-working.
     */
    fun updateWorkStatus() {
        when (SessionStateCache.instance.workStatus) {
            UserEntity.WorkStatus.ONLINE -> {
                findViewById<HomeBottomBar>(R.id.bottomBar)?.setWorkStatus(true)
            }
            UserEntity.WorkStatus.OFFLINE -> {
                findViewById<HomeBottomBar>(R.id.bottomBar)?.setWorkStatus(false)
            }
            else -> {
                findViewById<HomeBottomBar>(R.id.bottomBar)?.setWorkStatus(false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports the progress with the flag true, then zeroes it, so a later pause with no new
        // video result reports 0.
        mPresenter.updateViewModelFlag(videoProgress, true)
        videoProgress = 0
    }

    override fun onRestart() {
        super.onRestart()
        // Reports the current progress with the flag false and leaves the value as it is.
        mPresenter.updateViewModelFlag(videoProgress, false)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onCreate reads back.
        outState.putInt("tabIndex", PageSelectionState.INSTANCE.selectedPage)
    }

    override fun onDestroy() {
        // The idle handler is detached and presenter resources are released before super.onDestroy
        // runs.
        Looper.myQueue().removeIdleHandler(idleHandler)
        mPresenter.releaseResources(this)
        super.onDestroy()
    }


    override fun onStop() {
        super.onStop()
        shouldRefresh = true
        // 出车或服务中退到后台时显示悬浮窗
        val status = SessionStateCache.instance.workStatus
        // Only ONLINE and ON_SERVICE start the floating window. Other statuses leave the app in
        // the background without it.
        if (status == UserEntity.WorkStatus.ONLINE || status == UserEntity.WorkStatus.ON_SERVICE) FloatWindowManager.startSuspendService(this)
    }

    override fun onBackPressed() {
        // A second press within 2000 ms exits. For example, a press at 10000 shows the toast; a
        // press at 11500 (1500 apart) exits; a press at 12500 instead (2500 apart) shows the toast
        // again and resets the timestamp.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis()
            ToastHelper.show(getString(R.string.str_finish_if_press_again))
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sends the intent the base class passes in through the same push and points-mall handling as
     * later intents.
     */
    override fun dealIntent(intent: Intent) {
        handlePushIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored.
        intent ?: return
        handlePushIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // When the message screen returns RESULT_OK, the cached push count is cleared and the
        // toolbar tip is recomputed.
        if (REQUEST_CODE_MESSAGE == requestCode && Activity.RESULT_OK == resultCode) {
            SessionStateCache.instance.message.pushMessageCount = 0
            updateRedTip()
        }

        // The video result is matched by a resultCode equal to the request code itself, not
        // RESULT_OK.
        if (REQUEST_CODE_VIDEO == requestCode && REQUEST_CODE_VIDEO == resultCode) {
            videoProgress = data!!.getIntExtra("videoProgress", -1)
        }
    }

    private fun refreshData() {
        mPresenter.loadTodaySummary()
    }

    private fun startRefreshTimer() {
        // Loads once right away. Observable.interval emits its first tick only after six minutes,
        // so the summary then reloads every six minutes.
        refreshData()
        try {
            // The subscription is bound to ON_PAUSE via bindLifecycle. A new one starts only on a
            // resume where shouldRefresh is true.
            Observable.interval(
                6L,
                TimeUnit.MINUTES
            ).async().bindLifecycle(this, Lifecycle.Event.ON_PAUSE).subscribe(object : Consumer<Long> {
                override fun accept(t: Long?) {
                    refreshData()
                }
            })
        } catch (e: Exception) {
            // Exceptions raised while setting up the timer are logged and do not reach the
            // lifecycle callback.
            LogUtil.e(e)
        }

    }

    fun showTodaySummary(data: TodaySummary) {
        findViewById<TextView>(R.id.tv_today_order_count)?.text = data.orderCount.toString()
        // Rounds half up to one decimal place. 12.35 becomes "12.4" and 8 becomes "8.0", so a dot
        // is always present for buildAmountSpannable. A missing value counts as zero.
        val amount = (data.amount ?: BigDecimal.ZERO).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
        val time = (data.time ?: BigDecimal.ZERO).setScale(1, BigDecimal.ROUND_HALF_UP).toString()

        // The comparison is numeric, so an amount of 0.04 rounds to "0.0" and shows a plain "0".
        // The time has no such check, so zero time shows as a split "0.0".
        findViewById<TextView>(R.id.tv_today_order_amount)?.text = if (BigDecimal.ZERO.compareTo(BigDecimal(amount)) == 0)
            BigDecimal.ZERO.toString()
        else
            buildAmountSpannable(amount)
        findViewById<TextView>(R.id.tv_today_order_time)?.text = buildAmountSpannable(time)
    }

    fun showBanner(response: AdsResponse) {
        // 赋值到Banner
        response.adList?.takeIf { it.isNotEmpty() }?.run {
            findViewById<MainBannerView>(R.id.bannerView)?.visibility = View.VISIBLE
            findViewById<MainBannerView>(R.id.bannerView)?.setData(response)
        }
    }

    fun refreshCardView() {
        findViewById<MainCardView>(R.id.mainCardView)?.refresh()
    }

    /**
     * Splits at the first dot and renders the digits up to and including it at a size from 30dp,
     * and the rest at a size from 20dp. For example, "12.4" gives a large "12." and a small "4".
     * With no dot the index is -1, so the whole string is small.
     */
    private fun buildAmountSpannable(content: String): SpannableStringBuilder {
        val sp = content.indexOf(".")
        return SpanUtils(this)
            .append(content.substring(0, sp + 1))
            .setFontSize(SizeUtil.px2sp(this, DimenUtil.dp2px(this, 30F)).toInt(), true)
            .append(content.substring(sp + 1, content.length))
            .setFontSize(SizeUtil.px2sp(this, DimenUtil.dp2px(this, 20F)).toInt(), true)
            .create()
    }

    fun showAdvertisements(response: AdsResponse) {
        val adList = response.adList
        // Null and empty lists both show nothing.
        if (adList.isNullOrEmpty()) {
            return
        }
        // 显示广告弹窗
        val dialog = AdvertisementsDialog(this, adList)
        dialog.show()
    }

    /**
     * Uploads the FD report, then checks battery optimization, then checks the overlay permission,
     * in that order. Returning false removes the handler after this single run.
     */
    private val idleHandler = MessageQueue.IdleHandler {
        CrashUtil.uploadFDs(BaseApplication.appContext)
        checkBatteryOptimization()
        checkPermissionTip()
        return@IdleHandler false
    }

    private fun checkBatteryOptimization() {
        // When the app is not exempt from battery optimization, a screen is opened to ask for it.
        if (!BatteryUtil.isIgnoringBatteryOptimizations(this)) {
            CheckIgnoreBatteryActivity.start(this@MainActivity)
        }
    }

    /**
     * A null response and an empty list both show the placeholder. Otherwise only the first entry
     * is shown.
     */
    fun onMessageListLoaded(response: MessageListResponse?) {
        response?.let {
            val result = response.list
            if (result.isNullOrEmpty()) {
                showLatestMessage(null)
            } else {
                showLatestMessage(result[0])
            }
        } ?: run {
            showLatestMessage(null)
        }
    }

    fun showTiredAlert(tiredResponse: TiredResponse?) {
        // Nothing happens unless the response is present and tired is true. During ON_SERVICE the
        // alert is skipped entirely.
        tiredResponse ?: return
        if (tiredResponse.tired) {
            if (SessionStateCache.instance.workStatus == UserEntity.WorkStatus.ON_SERVICE) {
                return
            }
            if (SessionStateCache.instance.workStatus == UserEntity.WorkStatus.ONLINE) {
                // When ONLINE, the presenter handles it first, and the speech and dialog still
                // follow. Any other status goes straight to speech and dialog.
                mPresenter.handleTiredOnline(this, false)
            }
            // A null alert message is spoken as an empty string.
            SpeechManager.speak(tiredResponse.alertMessage ?: "", Scene.Application, 30)
            PreventTiredDialog(this@MainActivity, tiredResponse.alertMessage).show()
        }
    }

    private fun setupToolsAdapter() {
        toolsAdapter = ToolsAdapter()
        toolsAdapter?.setOnItemClickListener(object : OnItemClickListener {
            // Only items that are QueryToolsResponse trigger a jump. Other item types are ignored.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val entity = adapter.getItem(position)
                if (entity is QueryToolsResponse) {
                    ToolJumpUtil.jump(entity.appCode, entity.skipId, this@MainActivity)
                }
            }
        })
    }

    /**
     * Visits only the fragments added directly to supportFragmentManager, and calls refresh on
     * those that implement Refreshable. Child fragments are not visited.
     */
    fun refreshFragments() {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is Refreshable) {
                fragment.refresh()
            }
        }
    }

    private fun checkPermissionTip() {
        if (!PermissionUtil.isGranted(this)) {
            // 每天提示一次
            val lastTipDate = SPUtil.getLong("WINDOW_TIP_DATE")
            if (TimeUtils.isToday(lastTipDate)) {
                return
            }
            SPUtil.putLong("WINDOW_TIP_DATE", System.currentTimeMillis())

            val grantPermissionDialog = GrantPermissionDialog(this)
            grantPermissionDialog.setOnGrantListener {
                // The callback object uses the interface's default members only.
                PermissionUtil.request(this, object :
                        PermissionUtil.Callback {})
            }
            grantPermissionDialog.show()
        }
    }

    fun showToolsList(response: List<QueryToolsResponse>) {
        if (response.isNotEmpty()) {
            // 赋值到ToolsList
            var spanCount = 3
            if (response.size > spanCount) {
                spanCount = 4
            }
            findViewById<RecyclerView>(R.id.rv_tools)?.layoutManager = GridLayoutManager(this, spanCount)
            findViewById<RecyclerView>(R.id.rv_tools)?.addItemDecoration(GridSpacingDecoration(6.5F, spanCount))
            findViewById<RecyclerView>(R.id.rv_tools)?.adapter = toolsAdapter
            // Items are appended to whatever the adapter already holds.
            toolsAdapter?.addData(response)
        }
    }


    private fun showLatestMessage(message: SystemMessage?) {
        // With no message, the placeholder text appears, the time is blanked and the red dot is
        // hidden.
        if (message == null) {
            findViewById<TextView>(R.id.tv_message_content)?.text = "暂无消息"
            findViewById<TextView>(R.id.tv_message_time)?.text = ""
            findViewById<ImageView>(R.id.iv_icon_red_tip)?.visibility = View.GONE
            return
        }
        latestMessage = message
        findViewById<TextView>(R.id.tv_message_content)?.text = message.msgContent
        // A null msgDate sets the time text to null.
        findViewById<TextView>(R.id.tv_message_time)?.text = message.msgDate?.let { formatTime(it) }
        if (message.isRead) {
            findViewById<ImageView>(R.id.iv_icon_red_tip)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_icon_red_tip)?.visibility = View.VISIBLE
            // An unread message shows the dot, updates the cached new-message type, and then has
            // the toolbar tip recomputed from hasNew.
            SessionStateCache.instance.message.setNewMessageType(false)
            updateRedTip()
        }
    }

    private fun handlePushIntent(intent: Intent) {
        // The push extra is parsed as JSON into a message entity and handled only if parsing
        // yields one. The points-mall step runs either way.
        intent.getStringExtra("KEY_MESSAGE_PUSH")?.let {
            val adapter = MessageEntityJsonAdapter(MoshiFactory.build())
            adapter.fromJson(it)?.also { entity ->
                PushMessageHandler.handle(entity, this@MainActivity)
            }
        }
        openPointsMall(intent.getStringExtra("r_url"))
    }

    /**
     * The flag tells the message screen whether to open notifications. The result comes back under
     * REQUEST_CODE_MESSAGE.
     */
    fun openMessages(gotoNotification: Boolean = false) {
        val intent = Intent(this, MessagesActivity::class.java)
        intent.putExtra("KEY_GOTO_NOTIFICATION", gotoNotification)
        startActivityForResult(intent, REQUEST_CODE_MESSAGE)
    }

    fun updateNavRedTip() {
        // Reads "p_s" and falls back to "n_s", then to 1. For example, with neither key set, 1
        // shows the tip; with p_s set to 0, the tip is hidden whatever n_s holds.
        val showRedTip = SPUtil.getInt("p_s", SPUtil.getInt("n_s", 1)) > 0
        mToolbar?.setNavRedTipVisible(showRedTip)
    }

    fun updateRedTip() {
        // Visibility follows the cache's hasNew result.
        mToolbar?.setRedTipVisible(SessionStateCache.instance.message.hasNew())
    }

    private fun openPointsMall(query: String?) {
        // Runs only when the intent carried a non-empty r_url extra.
        if (query.isNullOrEmpty()) return
        LxHttpUtil.exec(
            IntegralApiManager.getInstance().integralApi.queryIntegralDriverInfo(),
            this,
            false,
            {
                val pointsStoreUrl = it?.pointsStoreUrl
                if (pointsStoreUrl.isNullOrEmpty()) {
                    ToastHelper.show("积分商城地址为空")
                    return@exec
                }
                // Joins the store URL with the value that paramOf returns for the query and
                // "lx_router_code", then opens it in the web view with a title and bridge name.
                val url = UrlUtil.joinUrl(pointsStoreUrl, UrlUtil.paramOf(query, "lx_router_code"))
                LogUtil.i("new url => ", url)
                val bundle = Bundle()
                bundle.putString("r_url", url)
                bundle.putString("r_title", "积分商城")
                bundle.putString("interface_name", "pointsMallBridge")
                JumpUtil.gotoPath("/app/webview", bundle = bundle)
            },
            { },
            { }
        )
    }

    companion object {
        /**
         * Matched in onActivityResult together with RESULT_OK.
         */
        private const val REQUEST_CODE_MESSAGE = 100
        /**
         * 0x110 is 272; the video screen returns this same value as its result code.
         */
        private const val REQUEST_CODE_VIDEO = 0x110
    }
}
