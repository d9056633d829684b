/*
 * Robolectric tests of the floating status window, run against the backend test server. Each test
 * starts from setUp's state: the server reseeded, the driver signed in, overlay and location
 * permissions granted and a session location set; tearDown removes any window and stops location.
 * Helpers find the window among the views the shadow WindowManager holds, feed it synthetic
 * touches, advance the main looper's clock and read driver "10001" from the server under the
 * BackendServer lock, which tests also hold while they change server state. Tests call newTask
 * before checking a move to the front, so the check counts only later moves.
 */
package com.torsavio.module.business.ui.window

import android.app.ActivityManager
import android.app.AlertDialog
import android.os.Looper
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView
import com.bralevex.library.HealthReportActivityViewModel
import com.bralevex.library.LocationHelper
import com.bralevex.library.LocationPermissionHelper
import com.bralevex.library.ScreenUtil
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.permission.PermissionActivity
import com.bralevex.library.util.storage.SPUtil
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils
import com.google.gson.JsonObject
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The floating status window: its service, dragging, taps and the work they start and stop. */
@RunWith(RobolectricTestRunner::class)
class FloatWindowTest : ScreenTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val cache = SessionStateCache.instance
    /**
     * Replaced by newTask; a shadow task that has moved to the front keeps reporting it, so a
     * second check needs a fresh task.
     */
    private var task = ShadowAppTask.newInstance()
    /**
     * Set only by background(); tests that use home!! must call it first.
     */
    private var home: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        TestBackend.start()
        cache.clearSession()
        TestBackend.signIn()
        // Granted by default, so service() shows a window; the first test revokes it to see the
        // refusal.
        ShadowSettings.setCanDrawOverlays(true)
        newTask()
        // With location granted, the taps that go online reach the backend; the last test denies
        // it to reach PermissionActivity instead.
        shadowOf(app).grantPermissions(*LocationPermissionHelper.locationPermissions)
        // A static flag, reset so a value set in one test does not carry into the next.
        HealthReportActivityViewModel.agreed = false
        cache.location = VenusLocation(31.2304, 121.4737)
    }

    @After
    fun tearDown() {
        // Removes any window the test left, so a later test starts with none.
        FloatWindowManager.removeWindow()
        LocationHelper.get().stop()
        cache.clearLocation()
    }

    /**
     * Installs a fresh shadow task as the app's only task; moving the app to the front moves this
     * one.
     */
    private fun newTask() = ShadowAppTask.newInstance().also {
        task = it
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(it))
    }

    /** The home screen, left for the background while offline, with today's safety video seen. */
    private fun background() {
        // commit writes synchronously, so the value is stored before MainActivity is built below.
        SharedPreferencesUtils.getSharedPreferences(app, "LastLoginTime").edit()
            .putString("LoginTime", SimpleDateFormat("yyyy-MM-dd").format(Date())).commit()
        // Built through TestBackend.screen, so closeScreens destroys it when the test ends.
        home = TestBackend.screen(MainActivity::class.java).setup().pause().stop()
        // Drains the started-activity queue, so later nextStartedActivity checks see only what the
        // test itself started.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Goes offline after the home screen is up, so the test begins with the driver offline.
        cache.goOffline()
    }

    /**
     * read runs while the lock is held; !! fails the test if the seed data has no driver "10001".
     */
    private fun <T> backend(read: (JsonObject) -> T): T = synchronized(BackendServer) { read(BackendServer.driver("10001")!!) }

    private val windowManager get() = app.getSystemService(WindowManager::class.java)
    /**
     * Other views the window manager holds are filtered out, so only the floating window counts.
     */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<SuspendWindowLayout>()
    /**
     * single() throws on zero or several windows, so every helper built on it also checks there is
     * exactly one.
     */
    private fun window() = windows().single()
    private fun status() = (window().getChildAt(1) as TextView).text.toString()
    private fun params() = window().layoutParams as WindowManager.LayoutParams
    /**
     * Creates the service and delivers one start command (flags 0, start id 1); the window appears
     * from that command.
     */
    private fun service() = Robolectric.buildService(WindowSuspendService::class.java).create().startCommand(0, 1)
    /**
     * Advances the paused main looper's clock by ms and runs what falls due; the default 0 runs
     * only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun touch(action: Int, x: Float, y: Float) {
        window().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    /** A tap below the top bar, after the previous tap's 600 ms. */
    private fun tap(y: Float = 60f) {
        // Waiting first keeps this tap from being swallowed by the 600 ms debounce of an earlier
        // one.
        idle(600)
        touch(MotionEvent.ACTION_DOWN, 20f, y)
        touch(MotionEvent.ACTION_UP, 20f, y)
        idle()
    }

    @Test
    fun serviceShowsTheWindowWithTheWorkStatusOnlyWithTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false)
        val denied = service()
        // Without overlay permission the service stops itself and adds no window.
        assertTrue(shadowOf(denied.get()).isStoppedBySelf)
        assertTrue(windows().isEmpty())

        ShadowSettings.setCanDrawOverlays(true)
        cache.goOnline()
        val shown = service()
        assertEquals("已出车", status())
        // Destroying the service takes its window away.
        shown.destroy()
        assertTrue(windows().isEmpty())
    }

    @Test
    fun homeScreenLeftWhileWorkingStartsTheWindowServiceAndStopsItWhenBack() {
        background()
        assertEquals(null, shadowOf(app).nextStartedService)
        cache.goOnline()
        // Leaving the home screen while online starts the service; coming back below stops it.
        home!!.restart().start().resume().pause().stop()
        assertEquals(WindowSuspendService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        home!!.restart().start().resume()
        assertEquals(WindowSuspendService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        home!!.pause().stop()
    }

    @Test
    fun dragMovesTheWindowSnapsToTheNearerEdgeAndTheNextWindowOpensWhereItWasLeft() {
        val first = service()
        touch(MotionEvent.ACTION_DOWN, 10f, 50f)
        touch(MotionEvent.ACTION_MOVE, 60f, 300f)
        // The window follows the finger: 60 − 10 = 50 px to the right.
        assertEquals(50, params().x)
        touch(MotionEvent.ACTION_UP, 60f, 300f)
        idle(1000)
        // On release, x 50 is nearer the left edge, so after the snap the window sits 10 dp from
        // it.
        assertEquals(10f.dpToPx(), params().x)

        touch(MotionEvent.ACTION_DOWN, 10f, 50f)
        touch(MotionEvent.ACTION_MOVE, 300f, 400f)
        touch(MotionEvent.ACTION_UP, 300f, 400f)
        idle(1000)
        // The right-hand snap position: display width less window width less the 10 dp margin.
        val right = windowManager.defaultDisplay.width - window().measuredWidth - 10f.dpToPx()
        assertEquals(right, params().x)
        // The finger's y less where it went down in the window less the status bar; with a 24 px
        // bar, 400 − 50 − 24 = 326.
        val y = 400 - 50 - ScreenUtil.getStatusBarHeight(app)
        assertEquals(y, params().y)
        first.destroy()
        // Destroying the service stores the last position under WINDOW_X and WINDOW_Y.
        assertEquals(right to y, SPUtil.getInt("WINDOW_X", 0) to SPUtil.getInt("WINDOW_Y", 0))
        service()
        // A new window opens at the stored position.
        assertEquals(right to y, params().x to params().y)
    }

    @Test
    fun tapInTheTopBarOnlyBringsTheAppForwardAndATapBelowIsDebounced() {
        service()
        tap(30f)
        assertTrue(shadowOf(task).hasMovedToFront())
        // A top-bar tap only brings the app forward and leaves the window enabled.
        assertTrue(window().isEnabled)

        cache.startOrder(OrderEntity())
        newTask()
        tap()
        assertTrue(shadowOf(task).hasMovedToFront())
        // Below the bar, with an order in progress, the tap also brings the app forward and
        // disables the window for 600 ms.
        assertFalse(window().isEnabled)
        idle(600)
        assertTrue(window().isEnabled)
    }

    @Test
    fun tapWhileOfflineGoesOnlineAndWhileOnlineGoesOffline() {
        background()
        service()
        tap()
        // The request answers asynchronously, so the main looper runs until the status text
        // changes.
        TestBackend.awaitMain { status() == "已出车" }
        assertEquals(1, backend { it["workStatus"].asInt })

        tap()
        TestBackend.awaitMain { status() == "未出车" }
        assertEquals(0, backend { it["workStatus"].asInt })
        assertTrue(TestBackend.spoken().contains("已收车，停止派单"))
    }

    @Test
    fun goingOfflineWithAnOrderInServiceResumesTheOrderInstead() {
        background()
        cache.goOnline()
        synchronized(BackendServer) {
            // Order and work status are changed in one locked block, so the app never reads one
            // without the other.
            BackendServer.state.getAsJsonArray("orders").add(JsonObject().apply {
                addProperty("orderNo", "B1")
                addProperty("driverUid", "10001")
                addProperty("orderStatus", 1)
            })
            backend { it.addProperty("workStatus", 1) }
        }
        service()
        tap()
        // Going offline with an order in service resumes order B1 and leaves the backend work
        // status at 1.
        TestBackend.awaitMain { cache.workStatus == UserEntity.WorkStatus.ON_SERVICE }
        assertEquals("B1", cache.getOrder()!!.orderNo)
        assertEquals(1, backend { it["workStatus"].asInt })
        assertTrue(shadowOf(task).hasMovedToFront())
    }

    @Test
    fun goingOnlineStopsAtAPenaltyOrTheFaceCheckAndAFailureComesToTheFront() {
        background()
        service()
        // A live object inside the server state, so changing it under the lock changes the next
        // answer.
        val check = backend { it["faceCheck"].asJsonObject }
        synchronized(BackendServer) { check.addProperty("inPenalty", true); check.addProperty("msg", "处罚期内不能出车") }
        tap()
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "处罚期内不能出车" }

        synchronized(BackendServer) { check.addProperty("inPenalty", false); check.addProperty("needVerify", true) }
        tap()
        // Peeks first so the wait leaves the started activity in the queue for the check below.
        TestBackend.awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        val face = shadowOf(app).nextStartedActivity
        assertEquals(FaceVerifyAct::class.java.name, face.component!!.className)
        assertTrue(face.getBooleanExtra("useTts", false))
        assertTrue(shadowOf(task).hasMovedToFront())

        synchronized(BackendServer) {
            check.addProperty("needVerify", false)
            // With the health-report rule on and no report, going online stops at a toast and the
            // work status stays 0.
            BackendServer.state.getAsJsonObject("healthReportRule").addProperty("enable", true)
            backend { it.addProperty("healthReport", "none") }
        }
        newTask()
        tap()
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "请先完成今日健康上报" }
        assertTrue(shadowOf(task).hasMovedToFront())
        assertEquals(0, backend { it["workStatus"].asInt })
    }

    @Test
    fun withNoWindowViewModelTheHomeScreenStartsAndStopsWorkAndConfirmsMixedScheduling() {
        background()
        shadowOf(app).denyPermissions(*LocationPermissionHelper.locationPermissions)
        // With no window shown, the click is handled here without a window view model.
        FloatWindowManager.onWindowClicked(app)
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, ask.component!!.className)
        shadowOf(app).grantPermissions(*LocationPermissionHelper.locationPermissions, LocationPermissionHelper.backgroundLocationPermission)
        // The answer goes on once the permission screen is finishing.
        TestBackend.screen(PermissionActivity::class.java, ask).setup().get().onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        // Both the backend and the session cache must agree before the next click.
        TestBackend.awaitMain { backend { it["workStatus"].asInt } == 1 && cache.workStatus == UserEntity.WorkStatus.ONLINE }
        FloatWindowManager.onWindowClicked(app)
        TestBackend.awaitMain { backend { it["workStatus"].asInt } == 0 && cache.workStatus == UserEntity.WorkStatus.OFFLINE }

        cache.setScheduling(SchedulingEntity().apply { alertState = 1 })
        FloatWindowManager.onWindowClicked(app)
        // Runs the posted work that shows the scheduling dialog.
        idle()
        assertEquals("当前为混合派单模式，出车后将同时接收多种订单", shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).message)
        assertTrue(shadowOf(task).hasMovedToFront())
    }
}
