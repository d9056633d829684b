/*
 * Drives the person module's heat-map and mode-setting screens end to end under Robolectric: each
 * screen is opened by its route through JumpUtil, built from the started intent with
 * TestBackend.screen, and fed by BackendServer's state. Before each test the session and cached
 * location are cleared and the driver is signed in; afterwards LocationHelper is stopped so
 * location work does not reach the next test. The main looper is advanced by hand with idle, while
 * awaitMain waits for network loads, so the order of idling, state changes and assertions matters.
 */
package com.dorrenor.module.personmodule

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.HeatColor
import com.bralevex.library.LocationHelper
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.dorrenor.module.personmodule.view.CustomMaterialCheckBox
import com.dorrenor.module.personmodule.view.MixedScheduleBottomDialog
import com.dorrenor.widget.dialog.BottomDialog
import com.google.gson.JsonArray
import com.tencent.navix.api.NavigatorZygote
import com.tencent.navix.api.layer.NavigatorViewStub
import com.tencent.navix.api.navigator.NavigatorDrive
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The heat map and the mode settings, opened through their routes, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PersonScreensTest : ScreenTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The fix cached for the driver; the map centre and the location text expected below come from
     * it.
     */
    private val driver = VenusLocation(31.2345, 121.4737)

    @Before
    fun setUp() {
        TestBackend.start()
        SessionStateCache.instance.clearSession()
        SessionStateCache.instance.clearLocation()
        TestBackend.signIn()
    }

    @After
    fun tearDown() = LocationHelper.get().stop()

    /**
     * Builds the activity from the intent gotoPath started, so it gets the same extras as a real
     * start.
     */
    private fun <T : Activity> open(path: String, type: Class<T>): T {
        JumpUtil.gotoPath(path)
        return TestBackend.screen(type, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * idleFor moves the main looper's clock forward, running delayed posts such as the
     * once-a-second retry for a fix.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Each click comes 600 ms of looper time after the previous step, and the tests rely on that
     * gap.
     */
    private fun Activity.click(id: Int) {
        idle(600)
        findViewById<View>(id).performClick()
    }

    @Test
    fun heatMapShowsTheDemandAroundTheCentreAndNavigatesThere() {
        val screen = open("/person/heat_overlay", HeatOverlayTencentActivity::class.java)
        val map = screen.findViewById<NavigatorViewStub>(R.id.navigator_view_stub).navigatorView!!.mapApi
        // No fix cached yet: the screen asks for one again every second.
        idle(1000)
        // With no cached fix the camera has no target yet.
        assertNull(map.cameraPosition.target)
        SessionStateCache.instance.location = driver
        // The next retry within this second finds the fix and centres the map on it at zoom 13.7.
        idle(1000)
        assertEquals(LatLng(31.2345, 121.4737), map.cameraPosition.target)
        assertEquals(13.7f, map.cameraPosition.zoom)
        // The count comes from the backend's heatPoints around the map centre.
        TestBackend.awaitMain { screen.text(R.id.tv_order_desc) == "订单数量：3" }
        idle(100)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.bottomCard).visibility)
        assertEquals("北纬31.23450° 东经121.47370°附近", screen.text(R.id.tv_current_location))
        // With the driver at the centre, both the distance and the drive time are 0.
        assertEquals("距热区0米", screen.text(R.id.tv_distance))
        assertEquals("驾车约0分钟", screen.text(R.id.tv_time_hint))
        // One polygon per heat area, coloured by its level, in the backend's order.
        assertEquals(listOf(HeatColor.level3(), HeatColor.levelDefault(), HeatColor.level4(), HeatColor.level2()),
            map.polygons.map { it.options.fillColor })

        screen.click(R.id.toggle_traffic)
        assertTrue(map.isTrafficEnabled)
        // Edits are made while holding BackendServer's lock, as kept does, so they don't
        // interleave with the backend reading its state.
        synchronized(BackendServer) { BackendServer.state.getAsJsonArray("heatPoints").add(JsonArray().apply { add(31.2350); add(121.4760) }) }
        // Refreshing reloads the count, which now includes the added point.
        screen.click(R.id.btn_refresh)
        TestBackend.awaitMain { screen.text(R.id.tv_order_desc) == "订单数量：4" }

        // The driver moves the map: the card follows the new centre.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(31.2545, 121.4737), 13.7f))
        TestBackend.awaitMain { screen.text(R.id.tv_order_desc) == "订单数量：2" }
        assertEquals("距热区2.2公里", screen.text(R.id.tv_distance))
        assertEquals("驾车约5分钟", screen.text(R.id.tv_time_hint))

        // Starting navigation announces the total distance and time, hides the heat layer and
        // clears the polygons.
        screen.click(R.id.rl_start_nav)
        val navigator = NavigatorZygote.with(app).navigator(NavigatorDrive::class.java)
        assertTrue(navigator.isNavigating)
        assertTrue("开始导航，全程2.2公里，预计5分钟" in TestBackend.spoken())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.heat_layer).visibility)
        assertTrue(map.polygons.isEmpty())

        // Stopping restores the layer, recentres on the driver's fix and reloads all four
        // polygons.
        navigator.stopNavigation()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.heat_layer).visibility)
        assertEquals(LatLng(31.2345, 121.4737), map.cameraPosition.target)
        TestBackend.awaitMain { screen.text(R.id.tv_order_desc) == "订单数量：4" && map.polygons.size == 4 }

        screen.click(R.id.fl_back)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun leftWithoutAFixTheScreenStopsAskingForOne() {
        val screen = open("/person/heat_overlay", HeatOverlayTencentActivity::class.java)
        val map = screen.findViewById<NavigatorViewStub>(R.id.navigator_view_stub).navigatorView!!.mapApi
        // The screen closes before any fix arrives; a fix set later moves nothing, so the retries
        // ended with the screen.
        TestBackend.closeScreens()
        SessionStateCache.instance.location = driver
        idle(1000)
        assertNull(map.cameraPosition.target)
    }

    @Test
    fun aFailedLoadShowsTheReloadTextWhoseTapReloads() {
        // This signs the driver out again after setUp signed in, so the first load fails; the fix
        // is cached before opening, so no retry is needed.
        SessionStateCache.instance.clearSession()
        SessionStateCache.instance.clearLocation()
        SessionStateCache.instance.location = driver
        val screen = open("/person/heat_overlay", HeatOverlayTencentActivity::class.java)
        val reload = screen.findViewById<View>(R.id.reloadView)
        TestBackend.awaitMain { reload.visibility == View.VISIBLE }
        val text = screen.findViewById<TextView>(R.id.reloadBtn).text as Spanned
        assertEquals("数据加载失败，点击重新加载", text.toString())
        // The single coloured span starts after the first seven characters, on the part to tap.
        assertEquals(7, text.getSpanStart(text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()))

        // Signed in again, the tap reloads successfully and hides the reload view.
        TestBackend.signIn()
        screen.click(R.id.reloadBtn)
        TestBackend.awaitMain { reload.visibility == View.GONE && screen.text(R.id.tv_order_desc) == "订单数量：3" }
    }

    /**
     * Reads driver 10001's stored enable flag for one child order type; first throws if that type
     * is absent.
     */
    private fun kept(type: String) = synchronized(BackendServer) {
        BackendServer.driver("10001")!!.getAsJsonArray("childOrders").map { it.asJsonObject }
            .first { it.get("orderType").asString == type }.get("enable").asBoolean
    }

    @Test
    fun modeSettingsListTheChildOrderTypesAndSendEachChange() {
        val screen = open("/person/mode_setting", ModeSettingActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_child_orders)
        val adapter = list.adapter as com.bralevex.library.ChildOrderAdapter
        // The backend lists four child order types.
        TestBackend.awaitMain { adapter.itemCount == 4 }
        fun row(i: Int): View {
            // Measuring and laying out before each lookup makes the view holder at position i
            // exist; without a layout findViewHolderForAdapterPosition returns null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        fun box(i: Int) = row(i).findViewById<CustomMaterialCheckBox>(R.id.switch_child_order_tv)
        // createdFromResId names the drawable resource the checkbox icon was made from.
        fun icon(i: Int) = shadowOf(box(i).buttonDrawable).createdFromResId
        fun dot(i: Int) = shadowOf(row(i).findViewById<View>(R.id.status_view).background).createdFromResId
        fun hint() = (ShadowDialog.getLatestDialog() as BottomDialog).getDialogView()!!.findViewById<TextView>(R.id.tv_mode_setting_hint).text.toString()
        var changes = 0
        // Wraps the adapter's callback so changes counts each change sent, while the original
        // callback still runs.
        adapter.callback = adapter.callback.let { send -> { changes++; send?.invoke() } }

        assertEquals("预约单", row(1).findViewById<TextView>(R.id.child_order_tv).text.toString())
        assertEquals("乘客提前预约", row(1).findViewById<TextView>(R.id.flag_tv).text.toString())
        // Initially real-time is checked and appointment unchecked, with a red status dot.
        assertEquals(listOf(R.drawable.ic_box_checked, R.drawable.ic_box_unchecked), listOf(icon(0), icon(1)))
        assertEquals(R.drawable.shape_red2_circle, dot(1))

        // Checking appointment orders updates the backend, marks the row modified and turns its
        // dot green.
        box(1).performClick()
        TestBackend.awaitMain { kept("APPOINTMENT_ORDER") && adapter.data[1].configModified == true }
        assertEquals(R.drawable.ic_box_checked, icon(1))
        assertEquals(R.drawable.shape_green_circle, dot(1))

        // Mixed dispatch asks first: declining puts the box back and sends nothing.
        box(2).performClick()
        (ShadowDialog.getLatestDialog() as MixedScheduleBottomDialog).findViewById<View>(R.id.btn_cancel).performClick()
        // Runs pending main-looper work so the declined box is reset.
        idle(0)
        assertFalse(box(2).isChecked)
        // Still 1: the declined mixed-dispatch change was never sent.
        assertEquals(1, changes)
        box(2).performClick()
        (ShadowDialog.getLatestDialog() as MixedScheduleBottomDialog).findViewById<View>(R.id.btn_confirm).performClick()
        TestBackend.awaitMain { kept("MIXED_DISPATCH_ORDER") && adapter.data[2].configModified == true }

        // A box that cannot change stays as it is and says why.
        box(3).performClick()
        // Row 3 cannot change, so the click leaves it unchecked and a BottomDialog gives the
        // reason.
        assertFalse(box(3).isChecked)
        assertEquals("当前城市暂未开通拼车", hint())

        // With real-time orders off, appointments are shown held back by them.
        box(0).performClick()
        // Turning real-time orders off sets filterEnable false on the appointment row and draws
        // its box as held back.
        TestBackend.awaitMain { !kept("REAL_TIME_ORDER") && adapter.data[1].filterEnable == false }
        assertEquals(R.drawable.ic_box_dischecked, icon(1))
        box(1).performClick()
        assertEquals("实时单未开启", hint())
        // The blocked appointment click only shows a hint; the backend keeps it enabled, and the
        // total stays at 3 changes (appointment, mixed dispatch, real-time).
        assertTrue(kept("APPOINTMENT_ORDER"))
        assertEquals(3, changes)
    }
}
