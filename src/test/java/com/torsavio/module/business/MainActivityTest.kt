/*
 * Covers the home screen's jobs: today's summary, the tools grid, ads, messages and their red
 * dots, push and points links, the double-tap guard, back-to-exit, idle-time permission prompts
 * and the tiredness alert. setUp restarts the backend, clears and re-creates the signed-in
 * session, and routes RxJava's computation scheduler to a TestScheduler, so periodic reloads run
 * only when the test moves that clock. launch waits for the order count and the message row, the
 * two asynchronous loads most tests depend on. started drains the queue of started activities, so
 * calling it before an action makes a later startedOf see only that action's intents.
 */
package com.torsavio.module.business

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.SessionStateCache
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.module.personmodule.BillDailyActivity
import com.dorrenor.module.personmodule.HeatOverlayTencentActivity
import com.dorrenor.module.personmodule.ModeSettingActivity
import com.dorrenor.module.personmodule.PersonCenterActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.widget.view.HomeBottomBar
import com.google.gson.JsonObject
import com.torsavio.module.basecommon.response.driver.TiredResponse
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.basecommon.ui.PreventTiredDialog
import com.torsavio.module.business.ui.activity.CheckIgnoreBatteryActivity
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.activity.MessagesActivity
import com.torsavio.module.business.ui.activity.WebViewActivity
import com.torsavio.module.business.ui.activity.main.PageSelectionState
import com.torsavio.module.business.ui.dialog.AdvertisementsDialog
import com.torsavio.module.business.ui.dialog.GrantPermissionDialog
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The home screen's jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ScreenTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * TestScheduler time moves only through advanceTimeBy.
     */
    private val timer = TestScheduler()
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @Before
    fun setUp() {
        TestBackend.start()
        SessionStateCache.instance.clearSession()
        TestBackend.signIn()
        // Every computation scheduler now returns timer; tearDown resets the handler so later
        // tests get real schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler { timer }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun launch(intent: Intent? = null): MainActivity {
        // Keeps the controller so tests can drive lifecycle steps, recreate the screen or deliver
        // new intents.
        controller = TestBackend.screen(MainActivity::class.java, intent).setup()
        TestBackend.awaitMain { text(R.id.tv_today_order_count).isNotEmpty() && text(R.id.tv_message_content).isNotEmpty() }
        return main
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Every activity started so far, in order; the queue is emptied. */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Drains the whole queue and returns the last match, so intents for other classes are lost.
     */
    private fun startedOf(cls: Class<*>) = started().lastOrNull { it.component?.className == cls.name }

    /**
     * Builds an order for driver 10001 that started the given number of minutes ago and finished
     * now.
     */
    private fun order(no: String, amount: Double, minutes: Long) = JsonObject().apply {
        val now = System.currentTimeMillis()
        addProperty("orderNo", no)
        addProperty("driverUid", "10001")
        addProperty("amount", amount)
        addProperty("startTime", now - minutes * 60_000)
        addProperty("finishTime", now)
    }

    /**
     * Adds to the backend under its lock, since backend threads read the same JSON.
     */
    private fun addOrders(vararg orders: JsonObject) = synchronized(BackendServer) { orders.forEach { BackendServer.state.getAsJsonArray("orders").add(it) } }

    /**
     * Returns the last dialog of type T ever shown; it stays in the list after being dismissed, so
     * tests also check isShowing.
     */
    private inline fun <reified T> shown() = ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull()

    @Test
    fun todaySummaryComesFromTodaysOrdersAndReloadsOnResumeAndEverySixMinutes() {
        addOrders(order("A1", 12.35, 90), order("A2", 8.0, 30))
        launch()
        // With 12.35 + 8.0 = 20.35 the amount shows 20.4, and 90 + 30 = 120 minutes shows as 2.0
        // hours.
        assertEquals("2", text(R.id.tv_today_order_count))
        assertEquals("20.4", text(R.id.tv_today_order_amount))
        val amount = main.findViewById<TextView>(R.id.tv_today_order_amount).text as Spanned
        // The amount text carries two size spans, 30 then 20.
        assertEquals(listOf(30, 20), amount.getSpans(0, amount.length, AbsoluteSizeSpan::class.java).map { it.size })
        assertEquals("2.0", text(R.id.tv_today_order_time))

        addOrders(order("A3", 10.0, 60))
        // Going through a full pause-to-resume cycle reloads the summary: 20.35 + 10.0 shows as
        // 30.4.
        controller.pause().stop().restart().start().resume()
        TestBackend.awaitMain { text(R.id.tv_today_order_count) == "3" }
        assertEquals("30.4", text(R.id.tv_today_order_amount))

        addOrders(order("A4", 1.0, 6))
        TestBackend.awaitMain {
            // Each poll advances the virtual clock six minutes, which fires the periodic reload
            // until the fourth order is counted.
            timer.advanceTimeBy(6, TimeUnit.MINUTES)
            text(R.id.tv_today_order_count) == "4"
        }
    }

    @Test
    fun aZeroAmountIsAPlainZeroAndTheTimeKeepsItsSpans() {
        launch()
        // A zero amount is the plain text 0 with no spans, while the time still shows 0.0.
        assertEquals("0", text(R.id.tv_today_order_amount))
        assertFalse(main.findViewById<TextView>(R.id.tv_today_order_amount).text is Spanned)
        assertEquals("0.0", text(R.id.tv_today_order_time))
        // Missing values count as zero.
        main.showTodaySummary(TodaySummary(0, null, null))
        assertEquals("0", text(R.id.tv_today_order_amount))
        assertEquals("0.0", text(R.id.tv_today_order_time))
    }

    @Test
    fun toolsFillAGridAndATapOpensTheirRoute() {
        launch()
        val tools = main.findViewById<RecyclerView>(R.id.rv_tools)
        // Four tools give four grid columns.
        TestBackend.awaitMain { tools.adapter?.itemCount == 4 }
        assertEquals(4, (tools.layoutManager as GridLayoutManager).spanCount)
        // The list is measured and laid out by hand so that view holders exist to click.
        tools.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        tools.layout(0, 0, 1080, tools.measuredHeight)
        assertEquals("今日流水", (tools.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text)
        // Empties the queue before the taps.
        started()
        tools.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(startedOf(HeatOverlayTencentActivity::class.java) != null)
        tools.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val bill = startedOf(BillDailyActivity::class.java)!!

        // The day's bill from the backend.
        addOrders(order("B1", 15.5, 20))
        // The bill screen loads after B1 was added, so it lists B1 with its total.
        val screen = TestBackend.screen(BillDailyActivity::class.java, bill).setup().get()
        TestBackend.awaitMain { screen.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() }
        assertEquals("合计 15.5 元\nB1  15.5 元", screen.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun threeToolsUseThreeColumnsAndAWebToolOpensItsPage() {
        // Removing one tool leaves three, and the grid uses three columns, matching the tool
        // count.
        synchronized(BackendServer) { BackendServer.state.getAsJsonArray("tools").remove(0) }
        launch()
        val tools = main.findViewById<RecyclerView>(R.id.rv_tools)
        TestBackend.awaitMain { tools.adapter?.itemCount == 3 }
        assertEquals(3, (tools.layoutManager as GridLayoutManager).spanCount)
        started()
        // An H5 tool opens WebViewActivity with its URL in r_url.
        com.bralevex.library.ToolJumpUtil.jump("H5", "https://m.mobility.example/safety", main)
        assertEquals("https://m.mobility.example/safety", startedOf(WebViewActivity::class.java)!!.getStringExtra("r_url"))
    }

    @Test
    fun adsShowInTheBannerAndTheDialogAndOpenTheirPage() {
        launch()
        // Ads load asynchronously; the banner and the dialog both show the first ad.
        TestBackend.awaitMain { shown<AdvertisementsDialog>() != null }
        val banner = main.findViewById<View>(R.id.bannerView) as android.view.ViewGroup
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("春季安全驾驶月", (banner.getChildAt(0) as TextView).text)
        val dialog = shown<AdvertisementsDialog>()!!
        assertTrue(dialog.isShowing)
        started()
        val content = dialog.findViewById<View>(android.R.id.content) as android.view.ViewGroup
        ((content.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("https://m.mobility.example/ads/spring-safety", startedOf(WebViewActivity::class.java)!!.getStringExtra("r_url"))
    }

    @Test
    fun noAdsLeaveTheBannerHiddenAndShowNoDialog() {
        // An empty ads array hides the banner and suppresses the dialog.
        synchronized(BackendServer) { BackendServer.state.add("ads", com.google.gson.JsonArray()) }
        launch()
        assertEquals(View.GONE, main.findViewById<View>(R.id.bannerView).visibility)
        assertNull(shown<AdvertisementsDialog>())
    }

    @Test
    fun theLatestMessageAndTheRedDotsAndReadingInTheMessagesScreen() {
        val sent = System.currentTimeMillis()
        val message = JsonObject().apply {
            // The new message is unread and becomes the second entry in the backend's list, which
            // is why the messages screen shows two rows.
            addProperty("id", "m2"); addProperty("driverUid", "10001"); addProperty("msgContent", "今晚有暴雨，请注意行车安全")
            addProperty("msgDate", sent); addProperty("isRead", false)
        }
        synchronized(BackendServer) { BackendServer.state.getAsJsonArray("messages").add(message) }
        SPUtil.putInt("p_s", 0)
        TcpUtil.getInstance().connect()
        launch()
        TestBackend.awaitMain { "10001" in BackendServer.connected }
        // Pushes the message over the TCP link; true means the server had a connection for uid
        // 10001.
        assertTrue(BackendServer.push("10001", "systemMessage", message))
        TestBackend.awaitMain { main.findViewById<View>(R.id.v_menu_red_tip).visibility == View.VISIBLE }
        TestBackend.awaitMain { text(R.id.tv_message_content) == "今晚有暴雨，请注意行车安全" }
        // The time row uses formatTime on the message's send time.
        assertEquals(com.torsavio.module.basecommon.extens.formatTime(sent), text(R.id.tv_message_time))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_icon_red_tip).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.v_menu_red_tip).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.v_nav_red_tip).visibility)

        started()
        main.findViewById<View>(R.id.iv_toolbar_menu).performClick()
        // The menu opens the messages screen for a result, with request code 100.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(MessagesActivity::class.java.name, request.intent.component!!.className)
        assertEquals(100, request.requestCode)

        val messages = TestBackend.screen(MessagesActivity::class.java, request.intent).setup().get()
        val list = messages.findViewById<RecyclerView>(R.id.rv_messages)
        TestBackend.awaitMain { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Tapping the top row marks messages[1], the pushed message, as read in the backend, so
        // the list shows it first.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestBackend.awaitMain { shadowOf(messages).resultCode == Activity.RESULT_OK }
        assertTrue(synchronized(BackendServer) { BackendServer.state.getAsJsonArray("messages")[1].asJsonObject.get("isRead").asBoolean })

        // Returning RESULT_OK for that request zeroes the push message count and hides the menu
        // dot.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(0, SessionStateCache.instance.message.pushMessageCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.v_menu_red_tip).visibility)
    }

    @Test
    fun noMessagesShowsTheEmptyRowAndTheNavDotDefaultsOn() {
        synchronized(BackendServer) { BackendServer.state.add("messages", com.google.gson.JsonArray()) }
        launch()
        // With no messages, the row shows the empty text, the icon dot is hidden, and the nav dot
        // is visible.
        assertEquals("暂无消息", text(R.id.tv_message_content))
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_icon_red_tip).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.v_nav_red_tip).visibility)
    }

    @Test
    fun accountAmountAndSettingOpenTheirScreens() {
        launch()
        started()
        main.findViewById<View>(R.id.iv_toolbar_nav).performClick()
        val center = startedOf(PersonCenterActivity::class.java)!!
        // The account screen is opened with REORDER_TO_FRONT, so an existing instance is reused.
        assertTrue(center.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        val screen = TestBackend.screen(PersonCenterActivity::class.java, center).setup().get()
        TestBackend.awaitMain { screen.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() }
        // The account screen shows the name, plate and city code from the backend.
        assertEquals("张建国\n车牌 沪A12345\n城市 310100", screen.findViewById<TextView>(R.id.tv_content).text.toString())

        // The amount opens the daily bill, and the bottom bar's first item opens mode settings.
        main.findViewById<View>(R.id.tv_today_order_amount).performClick()
        assertTrue(startedOf(BillDailyActivity::class.java) != null)
        (main.findViewById<HomeBottomBar>(R.id.bottomBar).getChildAt(0) as TextView).performClick()
        assertTrue(startedOf(ModeSettingActivity::class.java) != null)
    }

    @Test
    fun aDoubleTapActsOnceAndTapsApartActTwice() {
        launch()
        started()
        val amount = main.findViewById<View>(R.id.tv_today_order_amount)
        // bills() drains the queue each time, so each count covers only the taps since the
        // previous call.
        fun bills() = started().count { it.component?.className == BillDailyActivity::class.java.name }
        amount.performClick()
        amount.performClick()
        // Two back-to-back taps open one bill.
        assertEquals(1, bills())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(com.bralevex.library.ClickHelper.INTERVAL))
        amount.performClick()
        // After ClickHelper.INTERVAL has passed, a third tap opens one more bill, so the fresh
        // count is 1 again.
        assertEquals(1, bills())
    }

    @Test
    fun aPushIntentOpensItsPageOrTheMessages() {
        // A push payload with a url opens that page in WebViewActivity.
        launch(Intent().putExtra("KEY_MESSAGE_PUSH", """{"title":"活动","content":"积分翻倍","url":"https://m.mobility.example/events/1"}"""))
        assertEquals("https://m.mobility.example/events/1", startedOf(WebViewActivity::class.java)!!.getStringExtra("r_url"))

        // A payload without a url opens the messages screen for a result, flagged to go to
        // notifications.
        controller.newIntent(Intent().putExtra("KEY_MESSAGE_PUSH", """{"title":"通知","content":"系统维护"}"""))
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(MessagesActivity::class.java.name, request.intent.component!!.className)
        assertTrue(request.intent.getBooleanExtra("KEY_GOTO_NOTIFICATION", false))
    }

    @Test
    fun aPointsLinkOpensTheStoreOrSaysItHasNone() {
        launch(Intent().putExtra("r_url", "mall/home"))
        var found: Intent? = null
        // found is assigned inside the lambda so its value is kept once the wait ends.
        TestBackend.awaitMain { found = startedOf(WebViewActivity::class.java); found != null }
        val web = found!!
        // The route code is appended to the backend's points store URL, URL-encoded, so the slash
        // becomes %2F; the title and the JavaScript bridge name go in as extras.
        assertEquals("https://m.mobility.example/points/store?lx_router_code=mall%2Fhome", web.getStringExtra("r_url"))
        assertEquals("积分商城", web.getStringExtra("r_title"))
        assertEquals("pointsMallBridge", web.getStringExtra("interface_name"))
        val page = TestBackend.screen(WebViewActivity::class.java, web).setup().get()
        assertEquals(web.getStringExtra("r_url"), shadowOf(page.findViewById<android.webkit.WebView>(R.id.wv_content)).lastLoadedUrl)

        // An empty store URL in the backend produces the empty-address toast instead of a page.
        synchronized(BackendServer) { BackendServer.driver("10001")!!.addProperty("pointsStoreUrl", "") }
        controller.newIntent(Intent().putExtra("r_url", "mall/home"))
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "积分商城地址为空" }
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsAndTheTabSurvivesRecreation() {
        launch()
        main.onBackPressed()
        // The first back press only shows the press-again toast.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        main.findViewById<View>(R.id.tv_card_tab_order).performClick()
        // The order tab selects page 1, which is kept in the PageSelectionState singleton and so
        // survives recreation.
        assertEquals(1, PageSelectionState.INSTANCE.selectedPage)
        SessionStateCache.instance.startOrder(OrderEntity().apply { orderNo = "S9" })
        controller.recreate()
        assertEquals(1, PageSelectionState.INSTANCE.selectedPage)
        // After recreation, the started order appears in a fragment, and tapping it opens order
        // operation with its order number.
        TestBackend.awaitMain { main.supportFragmentManager.fragments.any { (it.view as? TextView)?.text == "进行中订单 S9" } }
        started()
        main.supportFragmentManager.fragments.first { (it.view as? TextView)?.text == "进行中订单 S9" }.requireView().performClick()
        assertEquals("S9", startedOf(OrderOperationActivity::class.java)!!.getStringExtra("orderNo"))

        main.onBackPressed()
        // Two back presses in a row finish the screen.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theFirstIdleUploadsFdsAsksForBatteryAndOverlayOncePerDay() {
        // Overlays are not allowed, so the grant dialog is expected.
        ShadowSettings.setCanDrawOverlays(false)
        launch()
        // Waits for a log entry tagged fd in the backend, which the first idle uploads.
        TestBackend.awaitMain { synchronized(BackendServer) { BackendServer.state.getAsJsonArray("logs")?.any { it.asJsonObject.get("tag").asString == "fd" } == true } }
        val battery = startedOf(CheckIgnoreBatteryActivity::class.java)!!
        TestBackend.screen(CheckIgnoreBatteryActivity::class.java, battery).setup()
        // The battery screen forwards to the system's ignore-battery-optimisations request.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started().last().action)

        val grant = shown<GrantPermissionDialog>()!!
        // The positive button opens overlay permission settings and closes the dialog.
        grant.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().last().action)
        assertFalse(grant.isShowing)
        // "暂不开启" and "关闭" only close it.
        listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL).forEach { button ->
            GrantPermissionDialog(main).apply { setOnGrantListener { throw AssertionError() }; show(); getButton(button).performClick(); assertFalse(isShowing) }
        }

        // The same day: no second tip; battery optimisation ignored: no request.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val shownBefore = ShadowDialog.getShownDialogs().filterIsInstance<GrantPermissionDialog>().size
        // The screen is destroyed and launched again with the battery already exempt.
        controller.pause().stop().destroy()
        launch()
        // On the same day no second grant dialog appears, and an exempt app gets no battery
        // screen.
        assertEquals(shownBefore, ShadowDialog.getShownDialogs().filterIsInstance<GrantPermissionDialog>().size)
        assertNull(startedOf(CheckIgnoreBatteryActivity::class.java))
    }

    @Test
    fun aTiredAnswerIsSpokenAndShownButNotWhileInService() {
        // A 250-minute order triggers the tiredness answer, which is both spoken and shown.
        addOrders(order("T1", 80.0, 250))
        launch()
        TestBackend.awaitMain { shown<PreventTiredDialog>() != null }
        // TestBackend.spoken records each text-to-speech utterance in order.
        assertEquals("您今日已连续服务较长时间，请注意休息", TestBackend.spoken().last())
        assertTrue(shown<PreventTiredDialog>()!!.isShowing)
        shown<PreventTiredDialog>()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(shown<PreventTiredDialog>()!!.isShowing)


        // In service: nothing is said or shown.
        val spoken = TestBackend.spoken().size
        // A started order puts the driver in service, so the alert neither speaks nor shows a
        // second dialog.
        SessionStateCache.instance.startOrder(OrderEntity())
        main.showTiredAlert(TiredResponse(true, "请休息"))
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<PreventTiredDialog>().size)
        assertEquals(spoken, TestBackend.spoken().size)
    }
}
