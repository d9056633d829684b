/*
 * Drives MainActivity under Robolectric through the work button in the home bottom bar and checks
 * the outcomes of a start: going online and offline, network and long-connection failures,
 * scheduling alerts, face checks, agreements, resumed orders, the daily video, health reports,
 * fatigue and reloading driver info. Each test edits BackendServer's shared JSON state under its
 * lock, clicks the button, then polls with TestBackend.awaitMain until the label,
 * SessionStateCache, a dialog, a toast or the backend shows the result. setUp runs in a fixed
 * order (backend, signed-in session, connected TcpUtil, reset caches, then the activity), so every
 * test starts on a loaded home screen.
 */
package com.torsavio.module.business

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import com.bralevex.library.HealthReportActivityViewModel
import com.bralevex.library.LocationHelper
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.covid.HealthReportEditActivity
import com.bralevex.library.covid.HealthReportResultActivity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.widget.view.HomeBottomBar
import com.dorrenor.ordermodule.OrderOperationActivity
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils
import com.google.gson.JsonObject
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.event.FaceVerifyEvent
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.basecommon.ui.PreventTiredDialog
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.activity.VideoFullScreenActivity
import com.torsavio.module.business.ui.activity.login.LoginActivity
import com.torsavio.module.business.ui.dialog.VideoDialog
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.text.SimpleDateFormat
import java.util.Date

/** Starting and stopping work from the home screen's bottom bar, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkTest : ScreenTest() {
    /**
     * The Robolectric application, used for system services, shared preferences and the queue of
     * started activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller on every use, so it always refers to the activity created in
     * setUp.
     */
    private val main get() = controller.get()
    /**
     * Shared singleton that tests both seed (location, scheduling) and read back (work status,
     * user, order, login).
     */
    private val cache = SessionStateCache.instance
    /**
     * Uses the same yyyy-MM-dd form that videoSeenOn writes, with the default time zone.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    @Before
    fun setUp() {
        TestBackend.start()
        // Cleared before signIn so no session from an earlier test survives into this one.
        cache.clearSession()
        TestBackend.signIn()
        // TcpUtil is a singleton that may still be connected from a previous test, so it connects
        // only when needed and then waits for the connection on the main looper.
        if (!TcpUtil.getInstance().isConnected) TcpUtil.getInstance().connect()
        TestBackend.awaitMain { TcpUtil.getInstance().isConnected }
        // Reset so tests that expect the flag to turn true, or to stay false, observe only this
        // run.
        HealthReportActivityViewModel.agreed = false
        cache.healthReportEnabled = null
        // Seeds the location that starting work sends; the first test expects exactly these values
        // back as latitude 31.2304 and longitude 121.4737.
        cache.location = VenusLocation(31.2304, 121.4737)
        // Marks the video as seen today so the daily video step does not interrupt the other
        // tests; the video test writes an earlier date.
        videoSeenOn(today)
        ShadowSettings.setCanDrawOverlays(true)
        controller = TestBackend.screen(MainActivity::class.java).setup()
        // Waits for the message text, TTS config and brand name to load, so the first click does
        // not race the home screen's loading.
        TestBackend.awaitMain { main.findViewById<TextView>(R.id.tv_message_content).text.isNotEmpty() && cache.getTtsConfig() != null &&
            CommonCacheModel.getInstance().commonConfig.brandName != null }
    }

    /**
     * commit writes synchronously, so the date is stored before the next click reads it.
     */
    private fun videoSeenOn(date: String) =
        SharedPreferencesUtils.getSharedPreferences(app, "LastLoginTime").edit().putString("LoginTime", date).commit()

    /**
     * Index 1 of the bottom bar; its label is the main signal of state: "收车" once online and "出车"
     * when offline.
     */
    private val workButton get() = main.findViewById<HomeBottomBar>(R.id.bottomBar).getChildAt(1) as TextView

    /**
     * Reads driver 10001 under the same BackendServer lock the tests write with; the !! fails the
     * test if that driver is missing.
     */
    private fun <T> backend(read: (JsonObject) -> T): T = synchronized(BackendServer) { read(BackendServer.driver("10001")!!) }

    private fun startAndAwaitOnline() {
        workButton.performClick()
        TestBackend.awaitMain { workButton.text == "收车" }
    }

    /**
     * Returns the last dialog of type T in Robolectric's shown list, or null when none of that
     * type was shown.
     */
    private inline fun <reified T> shown() = ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull()

    private fun confirm(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the click's posted work before the test continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedOf(cls: Class<*>) =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().lastOrNull { it.component?.className == cls.name }

    @After
    fun tearDown() = LocationHelper.get().stop()

    @Test
    fun startWorkGoesOnlineWithTheCachedLocationAndStopWorkGoesOffline() {
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With permissions granted and GPS enabled, creating the helper lets a start register the
        // GPS listener checked below.
        LocationHelper.get().create()
        startAndAwaitOnline()
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty())
        // The backend stores 1 for online and 0 for offline, as the stop at the end of this test
        // confirms.
        assertEquals(1, backend { it["workStatus"].asInt })
        val at = backend { it["workLocation"].asJsonObject }
        // No fix is fed to the shadow LocationManager, so the sent position is the one cached in
        // setUp.
        assertEquals(121.4737, at["longitude"].asDouble, 0.0)
        assertEquals(31.2304, at["latitude"].asDouble, 0.0)
        assertEquals("gcj02", at["type"].asString)
        assertEquals(UserEntity.WorkStatus.ONLINE, cache.workStatus)
        assertTrue(HealthReportActivityViewModel.agreed)
        // The health report rule is on and no line is configured for it: the COVID prompt.
        TestBackend.awaitMain { TestBackend.spoken().isNotEmpty() }
        assertEquals("出车请做好防护，佩戴口罩，定时消毒", TestBackend.spoken().last())

        // A failed stop is toasted and changes nothing.
        synchronized(BackendServer) { BackendServer.driver("10001")!!.addProperty("token", "replaced") }
        workButton.performClick()
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals("收车", workButton.text)
        // Restores the session's own token so the next stop succeeds.
        synchronized(BackendServer) { BackendServer.driver("10001")!!.addProperty("token", cache.user.token) }

        workButton.performClick()
        TestBackend.awaitMain { workButton.text == "出车" }
        assertEquals(0, backend { it["workStatus"].asInt })
        assertEquals(UserEntity.WorkStatus.OFFLINE, cache.workStatus)
        assertEquals("已收车，停止派单", TestBackend.spoken().last())
    }

    @Test
    fun withoutTheHealthRuleTheConfiguredLineIsSpoken() {
        // With the rule disabled, the spoken line switches from the COVID prompt to the configured
        // one.
        synchronized(BackendServer) { BackendServer.state.getAsJsonObject("healthReportRule").addProperty("enable", false) }
        startAndAwaitOnline()
        TestBackend.awaitMain { TestBackend.spoken().isNotEmpty() }
        assertEquals("出车成功，祝您一路平安", TestBackend.spoken().last())
    }

    @Test
    fun noNetworkOrNoLongConnectionStopsAtAToast() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the real network can be restored after the no-network case.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        workButton.performClick()
        // Checked straight after the click with no wait: the network check fails before any
        // request.
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        TcpUtil.getInstance().disconnect()
        TestBackend.awaitMain { !TcpUtil.getInstance().isConnected }
        workButton.performClick()
        assertEquals("账号登录异常，请退出账号重新登录", ShadowToast.getTextOfLatestToast())
        // Neither failed check let the backend record a start.
        assertEquals(0, backend { it["workStatus"].asInt })
    }

    @Test
    fun aMixedSchedulingAlertIsAgreedToBeforeWorkStarts() {
        synchronized(BackendServer) { BackendServer.driver("10001")!!.getAsJsonObject("scheduling").addProperty("alertState", 1) }
        // The alert is set both on the backend and in the cache so the start shows the scheduling
        // dialog.
        cache.setScheduling(SchedulingEntity().apply { alertState = 1 })
        workButton.performClick()
        confirm(shown<AlertDialog>()!!)
        TestBackend.awaitMain { workButton.text == "收车" }
        assertEquals(0, backend { it["scheduling"].asJsonObject["alertState"].asInt })
        // The default of true makes this pass only if false was actually stored under the key
        // ending with the driver id.
        assertFalse(SPUtil.getBoolean("mixed_scheduling_local10001", true))
    }

    @Test
    fun theFaceCheckBlocksInPenaltyOrOpensTheCheckWhoseEventStartsWork() {
        synchronized(BackendServer) {
            BackendServer.driver("10001")!!.getAsJsonObject("faceCheck").apply { addProperty("inPenalty", true); addProperty("msg", "处罚中，明日可出车") }
        }
        workButton.performClick()
        // In penalty, the backend's own message is toasted and work does not start.
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "处罚中，明日可出车" }

        synchronized(BackendServer) {
            BackendServer.driver("10001")!!.getAsJsonObject("faceCheck").apply { addProperty("inPenalty", false); addProperty("needVerify", true) }
        }
        workButton.performClick()
        var face: android.content.Intent? = null
        TestBackend.awaitMain { face = startedOf(FaceVerifyAct::class.java); face != null }
        // The face check is opened with TTS on, and the backend still shows offline until the
        // check succeeds.
        assertTrue(face!!.getBooleanExtra("useTts", false))
        assertEquals(0, backend { it["workStatus"].asInt })

        // A failing event is posted before a passing one; the test only requires that after both
        // the driver ends up online.
        EventBus.getDefault().post(FaceVerifyEvent(false, true))
        EventBus.getDefault().post(FaceVerifyEvent(true, true))
        TestBackend.awaitMain { workButton.text == "收车" }
        assertEquals(1, backend { it["workStatus"].asInt })
    }

    @Test
    fun anOperatingAgreementNotGrantedIsShownAndEndsTheStart() {
        synchronized(BackendServer) {
            // Agreement 101 not granted makes the start show it in a dialog, with title and body
            // joined by a newline.
            BackendServer.driver("10001")!!.getAsJsonObject("protocols").getAsJsonObject("101").addProperty("granted", false)
        }
        workButton.performClick()
        TestBackend.awaitMain { shown<AlertDialog>() != null }
        assertEquals(
            "司机运营协议\n请遵守平台运营规范，文明驾驶，安全出行。",
            shown<AlertDialog>()!!.findViewById<TextView>(android.R.id.message).text.toString()
        )
        // The start ended before agreement, so the flag set when going online stays false.
        assertFalse(HealthReportActivityViewModel.agreed)
        assertEquals(0, backend { it["workStatus"].asInt })
    }

    @Test
    fun anOrderInProgressIsResumedInsteadOfStartingWork() {
        synchronized(BackendServer) {
            // A cancelled order is not in progress.
            for ((no, status) in listOf("O6" to 9, "O7" to 2)) BackendServer.state.getAsJsonArray("orders").add(JsonObject().apply {
                addProperty("orderNo", no); addProperty("driverUid", "10001"); addProperty("orderStatus", status)
            })
        }
        workButton.performClick()
        TestBackend.awaitMain { cache.workStatus == UserEntity.WorkStatus.ON_SERVICE }
        assertEquals("O7", cache.getOrder()!!.orderNo)
        assertEquals("O7", startedOf(OrderOperationActivity::class.java)!!.getStringExtra("orderNo"))
        // The driver is taken into the order (ON_SERVICE, OrderOperationActivity opened with O7)
        // while the label and the backend stay offline.
        assertEquals("出车", workButton.text)
        assertEquals(0, backend { it["workStatus"].asInt })
    }

    @Test
    fun theDailySafetyVideoIsWatchedAndRecordedBeforeWorkStarts() {
        // A date other than today makes the video due again.
        videoSeenOn("2022-03-08")
        synchronized(BackendServer) { BackendServer.state.getAsJsonObject("storage").addProperty("pro-store/security_video/B1/310100/1.mp4", "") }
        cache.checkVideoExists()
        // The video is offered only once the cache has found the stored file.
        TestBackend.awaitMain { cache.hasVideo }
        workButton.performClick()
        TestBackend.awaitMain { shown<VideoDialog>() != null }
        // Closed unwatched, it shows again on the next start.
        shown<VideoDialog>()!!.dismiss()
        workButton.performClick()
        TestBackend.awaitMain { shown<VideoDialog>()?.isShowing == true }
        val dialog = shown<VideoDialog>()!!
        // The dialog's root group holds the play button at index 0 and the confirm button at index
        // 1, which stays disabled until the video is watched.
        val buttons = (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
        val confirm = buttons.getChildAt(1) as Button
        assertFalse(confirm.isEnabled)
        assertEquals(0, backend { it["workStatus"].asInt })

        buttons.getChildAt(0).performClick()
        val play = shadowOf(main).nextStartedActivityForResult
        assertEquals(VideoFullScreenActivity::class.java.name, play.intent.component!!.className)
        // The same request code must be used when the result is delivered back to main below.
        assertEquals(0x110, play.requestCode)
        val player = TestBackend.screen(VideoFullScreenActivity::class.java, play.intent).setup().get()
        val video = (player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as VideoView
        // Playing to the end reports progress 100 with result code 0x110.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertEquals(0x110, shadowOf(player).resultCode)
        assertEquals(100, shadowOf(player).resultIntent.getIntExtra("videoProgress", -1))
        // A second player closed through its first child reports progress 0, so only a full
        // viewing enables confirm.
        val closed = TestBackend.screen(VideoFullScreenActivity::class.java, play.intent).setup().get()
        (closed.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals(0, shadowOf(closed).resultIntent.getIntExtra("videoProgress", -1))

        // Stopping, delivering the result and restarting mirrors a return from the player, after
        // which confirm is enabled.
        controller.pause().stop()
        shadowOf(main).receiveResult(play.intent, 0x110, shadowOf(player).resultIntent)
        controller.restart().start().resume()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        assertFalse(dialog.isShowing)
        controller.pause()
        // Confirming sends the viewing record to the backend with progress 100.
        TestBackend.awaitMain { backend { it["videoRecord"] } != null }
        assertEquals(100, backend { it["videoRecord"].asJsonObject["progress"].asInt })

        controller.resume()
        // With the video recorded, the next start goes online.
        startAndAwaitOnline()
        TestBackend.awaitMain { backend { it["workStatus"].asInt } == 1 }
    }

    @Test
    fun theHealthReportCodesPromptTheReportOrOpenItsResult() {
        // A report code of none toasts and shows a prompt whose positive button opens the report
        // form.
        synchronized(BackendServer) { BackendServer.driver("10001")!!.addProperty("healthReport", "none") }
        workButton.performClick()
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "请先完成今日健康上报" }
        val prompt = shown<AlertDialog>()!!
        assertEquals("请先完成今日健康上报再出车", prompt.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals("去上报", prompt.getButton(AlertDialog.BUTTON_POSITIVE).text)
        confirm(prompt)
        val edit = startedOf(HealthReportEditActivity::class.java)!!
        // The default of true proves the form was opened with again explicitly false.
        assertFalse(edit.getBooleanExtra("again", true))
        assertEquals("B1", edit.getStringExtra("brandName"))
        val form = TestBackend.screen(HealthReportEditActivity::class.java, edit).setup().get()
        form.findViewById<TextView>(R.id.tv_toolbar_menu).performClick()
        // Submitting from the toolbar menu finishes the form, after which a start succeeds.
        TestBackend.awaitMain { form.isFinishing }
        startAndAwaitOnline()

        workButton.performClick()
        TestBackend.awaitMain { workButton.text == "出车" }
        // A pending report sends the start to the result page, which shows the under-review text.
        synchronized(BackendServer) { BackendServer.driver("10001")!!.addProperty("healthReport", "pending") }
        workButton.performClick()
        var result: android.content.Intent? = null
        TestBackend.awaitMain { result = startedOf(HealthReportResultActivity::class.java); result != null }
        val page = TestBackend.screen(HealthReportResultActivity::class.java, result).setup().get()
        TestBackend.awaitMain { page.findViewById<TextView>(R.id.tv_content).text == "今日健康上报审核中" }
    }

    @Test
    fun aTiredDriverWhoIsOnlineIsTakenOffline() {
        startAndAwaitOnline()
        synchronized(BackendServer) {
            val now = System.currentTimeMillis()
            BackendServer.state.getAsJsonArray("orders").add(JsonObject().apply {
                addProperty("orderNo", "T1"); addProperty("driverUid", "10001"); addProperty("amount", 90.0)
                // One finished order lasting 5 × 3,600,000 = 18,000,000 ms, i.e. five hours,
                // ending now.
                addProperty("startTime", now - 5 * 3_600_000); addProperty("finishTime", now)
            })
        }
        // Cycling the activity back to resume triggers the fatigue check on the online driver.
        controller.pause().stop().restart().start().resume()
        TestBackend.awaitMain { workButton.text == "出车" }
        assertEquals(0, backend { it["workStatus"].asInt })
        // The driver is taken offline and the fatigue dialog is left showing.
        assertTrue(shown<PreventTiredDialog>()!!.isShowing)
    }

    @Test
    fun driverInfoAndSchedulingReloadWhenTheCarNumberIsMissing() {
        synchronized(BackendServer) { BackendServer.driver("10001")!!.addProperty("carNo", "") }
        // Signing in now caches a user with an empty car number.
        TestBackend.signIn()
        synchronized(BackendServer) {
            BackendServer.driver("10001")!!.apply { addProperty("carNo", "沪B54321"); getAsJsonObject("scheduling").addProperty("alertState", 1) }
        }
        startAndAwaitOnline()
        // The start reloads driver info and scheduling, so the cache picks up the new car number
        // and alert state.
        TestBackend.awaitMain { cache.user.carNo == "沪B54321" && cache.getScheduling()?.alertState == 1 }
        assertTrue(cache.isLogin)

        // An audit in processing is not cached: the session is ended and sign-in opened instead.
        workButton.performClick()
        TestBackend.awaitMain { workButton.text == "出车" }
        // An audit status of 1 with an empty car number is set before signing in again.
        synchronized(BackendServer) { BackendServer.driver("10001")!!.apply { addProperty("carNo", ""); addProperty("auditStatus", 1) } }
        TestBackend.signIn()
        synchronized(BackendServer) { BackendServer.driver("10001")!!.addProperty("carNo", "沪C00001") }
        workButton.performClick()
        confirm(shown<AlertDialog>()!!)
        // Confirming the dialog signs out and drops the long connection, then opens sign-in.
        TestBackend.awaitMain { !cache.isLogin && !TcpUtil.getInstance().isConnected }
        assertNotNull(startedOf(LoginActivity::class.java))
    }
}
