/*
 * Shared setup and lookups for the order tests. start resets and signs in through TestBackend,
 * clears the cached order and the relay flag, places the driver, and gives O1001 the requested
 * status in BackendServer's state. open builds OrderOperationActivity and returns only once a
 * route is drawn and the order number shows. The remaining helpers read the orders, the map, the
 * navigator and the spoken lines.
 */
package com.dorrenor.ordermodule

import android.content.Intent
import android.speech.tts.TextToSpeech
import android.widget.TextView
import com.bralevex.library.SessionStateCache
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.tts.SpeechManager
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl
import com.google.gson.JsonObject
import com.tencent.navix.api.NavigatorZygote
import com.tencent.navix.api.layer.NavigatorViewStub
import com.tencent.navix.api.navigator.NavigatorDrive
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.TestBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The seed order O1001 (人民广场 to 虹桥火车站) given to the signed-in driver, and its screen. */
object OrderTestKit {
    /**
     * Pickup and destination coordinates of O1001, which the tests compare with routes, intents
     * and fixes.
     */
    const val START_LAT = 31.2304
    const val START_LON = 121.4737
    const val END_LAT = 31.1979
    const val END_LON = 121.3363

    fun start(status: Int, connect: Boolean = false) {
        TestBackend.start()
        TestBackend.signIn()
        SessionStateCache.instance.clearOrder()
        // relayFlag lives on a shared instance, so every start resets it.
        RelayOrderViewControl.instance.relayFlag = false
        // The driver starts 0.01 degrees south and west of the pickup: 31.2304 - 0.01 = 31.2204
        // and 121.4737 - 0.01 = 121.4637.
        at(31.2204, 121.4637)
        // Status 0 gives workStatus 1, and any other status gives 2.
        BackendServer.driver("10001")!!.addProperty("workStatus", if (status == 0) 1 else 2)
        // For a status above 0 the order is assigned to driver 10001; from status 2 on it also
        // gets an arrival time as a string of epoch milliseconds.
        if (status > 0) order().apply {
            addProperty("driverUid", "10001")
            addProperty("orderStatus", status)
            if (status >= 2) addProperty("driverArriveTime", System.currentTimeMillis().toString())
        }
        if (connect) {
            TcpUtil.getInstance().connect()
            TestBackend.awaitMain { "10001" in BackendServer.connected && TcpUtil.getInstance().isConnected }
        }
    }

    /**
     * Returns the first order with that number; first throws if there is none, which fails the
     * test.
     */
    fun order(no: String = "O1001"): JsonObject =
        BackendServer.state.getAsJsonArray("orders").map { it.asJsonObject }.first { it.get("orderNo").asString == no }

    fun status() = order().get("orderStatus").asInt

    fun at(lat: Double, lon: Double) {
        SessionStateCache.instance.location = VenusLocation(lat, lon)
    }

    /** The screen with the order shown and its route planned. */
    fun open(intent: Intent = Intent().putExtra("orderNo", "O1001")): OrderOperationActivity {
        val activity = TestBackend.screen(OrderOperationActivity::class.java,
            intent.setClass(RuntimeEnvironment.getApplication(), OrderOperationActivity::class.java)).setup().get()
        // Both a polyline and the order number must be present before the screen counts as ready.
        TestBackend.awaitMain { map(activity).polylines.isNotEmpty() && activity.text(R.id.tv_order_info).contains("O1001") }
        return activity
    }

    /**
     * The !! fails the test if the navigator view stub has no inflated view.
     */
    fun map(activity: OrderOperationActivity) = activity.findViewById<NavigatorViewStub>(R.id.navigator_view_stub).navigatorView!!.map

    fun navigator(): NavigatorDrive = NavigatorZygote.with(RuntimeEnvironment.getApplication()).navigator(NavigatorDrive::class.java)

    fun OrderOperationActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks a view and waits for the backend's answer to reach the screen. */
    fun OrderOperationActivity.click(id: Int, until: () -> Boolean) {
        findViewById<android.view.View>(id).performClick()
        TestBackend.awaitMain(until)
    }

    /**
     * Reads SpeechManager's private tts field by reflection; when it is null the result is an
     * empty list.
     */
    fun spoken(): List<String> = (SpeechManager::class.java.getDeclaredField("tts").apply { isAccessible = true }
        .get(SpeechManager) as TextToSpeech?)?.let { shadowOf(it).spokenTextList }.orEmpty()
}
