/*
 * Exercises the order map on OrderOperationActivity under Robolectric. Each test first seeds order
 * O1001 with OrderTestKit.start and opens the screen with open(). It then clicks views, feeds the
 * navigator locations, advances the main looper or sends pushes through BackendServer. Finally it
 * checks the map from map(), the navigator from navigator(), the lines in spoken(), toasts and the
 * JSON state BackendServer holds. start must come before open, since open waits for a planned
 * route and for the order number to show, and both need the order and the driver position that
 * start sets up.
 */
package com.dorrenor.ordermodule

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import com.bralevex.library.SessionStateCache
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.ordermodule.OrderTestKit.START_LAT
import com.dorrenor.ordermodule.OrderTestKit.START_LON
import com.dorrenor.ordermodule.OrderTestKit.at
import com.dorrenor.ordermodule.OrderTestKit.map
import com.dorrenor.ordermodule.OrderTestKit.navigator
import com.dorrenor.ordermodule.OrderTestKit.open
import com.dorrenor.ordermodule.OrderTestKit.order
import com.dorrenor.ordermodule.OrderTestKit.spoken
import com.dorrenor.ordermodule.OrderTestKit.start
import com.dorrenor.ordermodule.OrderTestKit.text
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.config.NavType
import com.torsavio.stub.backend.BackendServer
import com.torsavio.stub.backend.OrderRoutes
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The order map: navigation, the waiting marker, its switches, the reports and the pushes. */
@RunWith(RobolectricTestRunner::class)
class OrderMapFragmentTest : ScreenTest() {

    @Test
    fun inAppNavigationSpeaksItsLinesUntilArrivalAndSendsTheSnappedFixes() {
        // connect = true makes start wait until driver 10001 appears in BackendServer.connected
        // and TcpUtil reports a connection, so pushes and uploads in this test have a live link.
        start(1, connect = true)
        val activity = open()
        // With status 1 and no outside navigator saved in the settings, the start button begins
        // in-app navigation rather than launching another app.
        activity.findViewById<View>(R.id.rl_start_nav).performClick()
        assertTrue(navigator().isNavigating)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_call_fll_nav).visibility)
        // Following the car, the overview button shows; it gives the overview.
        activity.findViewById<View>(R.id.gps_point).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.gps_point).visibility)
        // spoken() returns the shadow TextToSpeech's list of spoken text, so last() is the newest
        // line.
        assertTrue(spoken().last().startsWith("开始导航"))

        // Feeding the pickup coordinates ends the route, because the in-app navigation heads to
        // START_LAT/START_LON.
        navigator().feedLocation(START_LAT, START_LON)
        // The navigator's closing line is not spoken; the panel comes back.
        assertTrue(spoken().last().startsWith("开始导航"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_start_nav).visibility)
        // The upload is not assumed to be there at once: awaitMain repeats the check until
        // BackendServer has recorded a locations array for driver 10001.
        TestBackend.awaitMain { BackendServer.driver("10001")!!.getAsJsonArray("locations") != null }
        // The newest recorded fix must carry the order number and the fed latitude, within 1e-6
        // degrees.
        val fix = BackendServer.driver("10001")!!.getAsJsonArray("locations").last().asJsonObject
        assertEquals("O1001", fix.get("orderNo").asString)
        assertEquals(START_LAT, fix.get("latitude").asDouble, 1e-6)

        // After the navigator has reached the pickup, clicking start again gives the near-pickup
        // toast instead of planning a new route.
        activity.findViewById<View>(R.id.rl_start_nav).performClick()
        assertEquals("您已到达指定地点附近，请联系乘客！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun outsideNavigatorWhenInstalledElseTheDialogFallsBackToTheAppsOwn() {
        start(1)
        // The saved setting chooses an outside navigator, and installing its package through the
        // shadow PackageManager makes the app see it as present.
        SPUtil.saveObject("nav_setting_config", NavSettingConfig(NavType.BAIDU))
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        val activity = open()
        activity.findViewById<View>(R.id.rl_start_nav).performClick()
        // nextStartedActivity takes the intent the click fired; its data URI has the scheme
        // checked below and a destination parameter whose part before the comma is the pickup
        // latitude.
        val baidu = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("baidumap", baidu.data!!.scheme)
        assertEquals("$START_LAT", baidu.data!!.getQueryParameter("destination")!!.substringBefore(","))
        assertFalse(navigator().isNavigating)

        // For the other navigator type no package is installed, so the click shows a dialog; its
        // positive button falls back to in-app navigation, which the test waits for.
        SPUtil.saveObject("nav_setting_config", NavSettingConfig(NavType.GAODE))
        activity.findViewById<View>(R.id.rl_start_nav).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.awaitMain { navigator().isNavigating }
    }

    @Test
    fun navigationStartsByItselfThreeSecondsAfterTheStatusWithTheSettingOn() {
        start(1)
        // isAutoOpenNavigation set to true makes the screen start navigation without any click.
        SPUtil.saveObject("nav_setting_config", NavSettingConfig(isAutoOpenNavigation = true))
        open()
        // Idling 2900 ms and then 100 ms more pins the delay: navigation is off at 2.9 s and on at
        // 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(navigator().isNavigating)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(navigator().isNavigating)
    }

    @Test
    fun retryAfterAPlanWithoutAFixPlansTheRouteAgain() {
        start(1)
        // With the cached location cleared, the first route plan has no start point and the screen
        // shows an alert.
        SessionStateCache.instance.clearLocation()
        // TestBackend.screen is used directly instead of open(), because open waits for a polyline
        // that cannot appear without a fix.
        val activity = TestBackend.screen(OrderOperationActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            OrderOperationActivity::class.java).putExtra("orderNo", "O1001")).setup().get()
        TestBackend.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // A fix 0.01 degrees east of the pickup is set before retry is pressed, so the second plan
        // has a start point and draws a polyline.
        at(START_LAT, START_LON + 0.01)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.awaitMain { map(activity).polylines.isNotEmpty() }
    }

    @Test
    fun switchesReachTheMapAndTheNavigator() {
        start(3)
        val activity = open()
        activity.findViewById<View>(R.id.toggle_traffic).performClick()
        assertTrue(map(activity).isTrafficEnabled)
        activity.findViewById<View>(R.id.toggle_road_type).performClick()
        // One click on the road-type switch sets the navigator's mainRoadType to 2.
        assertEquals(2, navigator().mainRoadType)
        activity.findViewById<View>(R.id.toggle_bridge).performClick()
        activity.findViewById<View>(R.id.toggle_bridge).performClick()
        // The bridge switch is clicked twice, and the expected bridgeType after both clicks is 1.
        assertEquals(1, navigator().bridgeType)
    }

    @Test
    fun pushesReachTheScreen() {
        start(1, connect = true)
        val activity = open()
        // The message badge reads 1 before any push is sent.
        TestBackend.awaitMain { activity.text(R.id.msg_count_tv) == "1" }
        // Local helper that pushes an event for driver 10001 with a JSON body. Number values stay
        // numeric and anything else is sent as its string. assertTrue fails the test when
        // BackendServer.push returns false.
        fun push(event: String, vararg data: Pair<String, Any>) = assertTrue(BackendServer.push("10001", event,
            JsonObject().apply { data.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) } }))

        // A passenger message is added to the order's messages before the push, so the count the
        // screen shows afterwards is 2.
        order().getAsJsonArray("messages").add(JsonObject().apply { addProperty("from", "passenger"); addProperty("content", "到了吗") })
        push("conversationMsg", "orderNo" to "O1001", "type" to 1)
        TestBackend.awaitMain { activity.text(R.id.msg_count_tv) == "2" }

        push("passengerPhone", "orderNo" to "O1001", "passengerVirtualMobile" to "17000001234")
        // The click is inside the wait, so it repeats until the pushed virtual number has reached
        // the screen and the dial intent carries it as a tel: URI.
        TestBackend.awaitMain { activity.findViewById<View>(R.id.iv_call).performClick()
            shadowOf(activity).nextStartedActivity?.data?.toString() == "tel:17000001234" }

        // The id of the single route line is kept, so the routePlan push must leave exactly one
        // line with a different id; the let yields false while there is no line or more than one.
        val line = map(activity).polylines.single().id
        push("routePlan")
        TestBackend.awaitMain { map(activity).polylines.singleOrNull()?.id.let { it != null && it != line } }

        // A second order goes to the driver in service as a relay order.
        BackendServer.state.getAsJsonArray("orders").add(order().deepCopy().apply {
            // The copy has status 0 and no driverUid, so OrderRoutes.dispatch can hand it to
            // driver 10001 while O1001 is still in service.
            addProperty("orderNo", "O1002"); addProperty("orderStatus", 0); remove("driverUid"); addProperty("startAddr", "静安寺")
        })
        assertTrue(OrderRoutes.dispatch("O1002"))
        TestBackend.awaitMain { activity.findViewById<View>(R.id.relay_order_hint).visibility == View.VISIBLE }
        assertTrue(activity.text(R.id.relay_order_hint).contains("静安寺"))
        assertEquals("接力单接单成功，请关注后续行程", spoken().last())

        // Cancelling the order in service must finish the screen and clear the cached order.
        push("orderCancelled", "orderNo" to "O1001")
        TestBackend.awaitMain { activity.isFinishing }
        assertEquals(null, SessionStateCache.instance.getOrder())
    }
}
