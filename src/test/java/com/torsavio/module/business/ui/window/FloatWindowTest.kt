package com.torsavio.module.business.ui.window

import android.app.ActivityManager
import android.os.Looper
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView
import com.bralevex.library.LocationPermissionHelper
import com.bralevex.library.ScreenUtil
import com.bralevex.library.SessionStateCache
import com.bralevex.library.permission.PermissionActivity
import com.bralevex.library.util.storage.SPUtil
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.event.MixedSchedulingEvent
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.testing.TestBackend
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.time.Duration

/** The floating status window: its service, dragging, taps and what it follows. */
@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val task = ShadowAppTask.newInstance()
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onEvent(event: MixedSchedulingEvent) {
        events += event
    }

    @Before
    fun setUp() {
        TestBackend.start()
        SessionStateCache.instance.clearSession()
        TestBackend.signIn()
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        shadowOf(app).grantPermissions(*LocationPermissionHelper.locationPermissions)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        FloatWindowManager.removeWindow()
    }

    private val windowManager get() = app.getSystemService(WindowManager::class.java)
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<SuspendWindowLayout>()
    private fun window() = windows().single()
    private fun status() = (window().getChildAt(1) as TextView).text.toString()
    private fun params() = window().layoutParams as WindowManager.LayoutParams
    private fun service() = Robolectric.buildService(WindowSuspendService::class.java).create().startCommand(0, 1)
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun touch(action: Int, x: Float, y: Float) {
        window().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    private fun drag(toX: Float, toY: Float) {
        touch(MotionEvent.ACTION_DOWN, 10f, 50f)
        touch(MotionEvent.ACTION_MOVE, toX, toY)
        touch(MotionEvent.ACTION_UP, toX, toY)
        idle(1000)
    }

    private fun tap(y: Float) {
        touch(MotionEvent.ACTION_DOWN, 20f, y)
        touch(MotionEvent.ACTION_UP, 20f, y)
        idle()
    }

    @Test
    fun serviceShowsTheWindowWithTheWorkStatusOnlyWithTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false)
        val denied = service()
        assertTrue(shadowOf(denied.get()).isStoppedBySelf)
        assertTrue(windows().isEmpty())

        ShadowSettings.setCanDrawOverlays(true)
        SessionStateCache.instance.goOnline()
        val shown = service()
        assertEquals("已出车", status())
        shown.destroy()
        assertTrue(windows().isEmpty())

        FloatWindowManager.startSuspendService(app)
        assertEquals(WindowSuspendService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        FloatWindowManager.stopSuspendService(app)
        assertEquals(WindowSuspendService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun homeScreenLeftWhileWorkingStartsTheWindowAndStopsItWhenBack() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        home.pause().stop()
        assertEquals(null, shadowOf(app).nextStartedService)
        SessionStateCache.instance.goOnline()
        home.restart().start().resume().pause().stop()
        assertEquals(WindowSuspendService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        home.restart().start().resume()
        assertEquals(WindowSuspendService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun dragMovesTheWindowSnapsToTheNearerEdgeAndTheNextWindowOpensWhereItWasLeft() {
        val first = service()
        touch(MotionEvent.ACTION_DOWN, 10f, 50f)
        touch(MotionEvent.ACTION_MOVE, 60f, 300f)
        assertEquals(50, params().x)
        assertEquals(250 - ScreenUtil.getStatusBarHeight(app), params().y)
        touch(MotionEvent.ACTION_UP, 60f, 300f)
        idle(1000)
        assertEquals(10f.dpToPx(), params().x)

        drag(300f, 400f)
        val right = windowManager.defaultDisplay.width - window().measuredWidth - 10f.dpToPx()
        assertEquals(right, params().x)
        val y = params().y
        first.destroy()
        assertEquals(right, SPUtil.getInt("WINDOW_X", 0))
        assertEquals(y, SPUtil.getInt("WINDOW_Y", 0))
        service()
        assertEquals(right, params().x)
        assertEquals(y, params().y)
    }

    @Test
    fun tapInTheTopBarOnlyBringsTheAppForwardAndATapBelowIsDebounced() {
        service()
        tap(30f)
        assertTrue(shadowOf(task).hasMovedToFront())
        assertTrue(window().isEnabled)
        assertEquals("未出车", status())

        SessionStateCache.instance.startOrder(OrderEntity())
        val inService = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(inService))
        tap(60f)
        assertTrue(shadowOf(inService).hasMovedToFront())
        assertFalse(window().isEnabled)
        idle(600)
        assertTrue(window().isEnabled)
    }

    @Test
    fun tapWithoutLocationPermissionAsksAndAMixedSchedulingAlertGoesToTheHomeScreen() {
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        while (shadowOf(app).nextStartedActivity != null) Unit
        service()
        shadowOf(app).denyPermissions(*LocationPermissionHelper.locationPermissions)
        tap(60f)
        assertEquals(PermissionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        shadowOf(app).grantPermissions(*LocationPermissionHelper.locationPermissions)
        SessionStateCache.instance.setScheduling(SchedulingEntity().apply { alertState = 1 })
        idle(600)
        tap(60f)
        assertTrue(events.single() is MixedSchedulingEvent)
        assertTrue(shadowOf(task).hasMovedToFront())
    }
}
