/*
 * Drives OrderDetailActivity through its /order/detail route against BackendServer, with
 * OrderTestKit setting up order O1001 for driver 10001 at a chosen status and driver position.
 * Each test opens the screen with JumpUtil and TestBackend.screen, waits for asynchronous loads
 * with awaitMain, and checks views, the map's markers and polylines, dialogs, toasts and the
 * started intents. Follow-on screens such as bill detail, cancel reason, report edit and detail,
 * and conversation are built from the intents the detail screen starts, so the started-activity
 * queue is read in the order they were started.
 */
package com.dorrenor.ordermodule

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.order.report.ReportDetailActivity
import com.bralevex.library.order.report.ReportEditActivity
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.ordermodule.OrderTestKit.START_LAT
import com.dorrenor.ordermodule.OrderTestKit.START_LON
import com.dorrenor.ordermodule.OrderTestKit.at
import com.dorrenor.ordermodule.OrderTestKit.order
import com.dorrenor.ordermodule.OrderTestKit.start
import com.dorrenor.ordermodule.OrderTestKit.status
import com.dorrenor.ordermodule.ui.UpdateCancelReasonActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.torsavio.module.basecommon.event.ConversationMsgEvent
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.greenrobot.eventbus.EventBus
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

/** The order detail screen (/order/detail) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest : ScreenTest() {
    /**
     * A getter, so each use fetches the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Removes the intent it returns from the queue, and gives null when there is none.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /**
     * The order number goes in as the ORDER_NO_EXTRA param; passing "" checks the empty case.
     */
    private fun open(extra: String? = "O1001"): OrderDetailActivity {
        JumpUtil.gotoPath("/order/detail", params = mapOf("ORDER_NO_EXTRA" to extra))
        return TestBackend.screen(OrderDetailActivity::class.java, next()).setup().get()
    }

    private fun OrderDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The map view is the first child of the mapView frame.
     */
    private fun OrderDetailActivity.map() = (findViewById<FrameLayout>(R.id.mapView).getChildAt(0) as MapView).map

    /** Fixes the driver sent while serving the order. */
    private fun drive(vararg points: Pair<Double, Double>) {
        // Creates the driver's locations array if absent, then appends fixes tagged with O1001,
        // from which the screen draws the driven track.
        val fixes = BackendServer.driver("10001")!!.getAsJsonArray("locations") ?: JsonArray().also { BackendServer.driver("10001")!!.add("locations", it) }
        points.forEach { (lat, lon) -> fixes.add(JsonObject().apply { addProperty("orderNo", "O1001"); addProperty("latitude", lat); addProperty("longitude", lon) }) }
    }

    @Test
    fun finishedOrderShowsItsFiguresAndTheDrivenTrack() {
        // Status 6 is shown as a finished order.
        start(6)
        order().addProperty("tripEndAddr", "虹桥火车站2号口")
        drive(31.2304 to 121.4737, 31.21 to 121.40, 31.1979 to 121.3363)
        val activity = open()
        // The track loads after the order, so the test waits for its polyline first.
        TestBackend.awaitMain { activity.map().polylines.isNotEmpty() }
        assertEquals("订单已完成", activity.text(R.id.tv_order_status))
        assertEquals(ContextCompat.getColor(app, R.color.text_green), activity.findViewById<TextView>(R.id.tv_order_status).currentTextColor)
        assertEquals("人民广场", activity.text(R.id.tv_start_address))
        assertEquals("虹桥火车站2号口", activity.text(R.id.tv_end_address))
        assertEquals("58.50", activity.text(R.id.tv_order_amount))
        assertEquals("一口价", activity.text(R.id.tv_marker_one_time_price))
        assertEquals("李女士", activity.text(R.id.tv_phone_num))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tag_no_load).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_amount_detail).visibility)
        // The three fixes become one polyline of three points.
        assertEquals(3, activity.map().polylines.single().options.points.size)

        // Income detail.
        activity.findViewById<View>(R.id.tv_amount_detail).performClick()
        // Income detail opens BillDetailActivity, which shows the same 58.50.
        val bill = TestBackend.screen(BillDetailActivity::class.java, next()).setup().get()
        TestBackend.awaitMain { bill.findViewById<TextView>(R.id.tv_content).text == "本单收入58.50元" }
    }

    @Test
    fun orderBeforeTheTripPlansItsRouteOnceTheMapHasLoadedAndHidesThePassenger() {
        start(1)
        val activity = open()
        // Before the trip the route is planned once the map has loaded, and the estimate reads
        // about 13 km and a little over 20 minutes.
        TestBackend.awaitMain { activity.text(R.id.tv_itinerary_estimation_info).startsWith("全程") }
        assertTrue(activity.text(R.id.tv_itinerary_estimation_info).matches(Regex("全程13\\.\\d公里，约2\\d分钟")))
        // The passenger's number is masked before the trip, while the call button stays visible.
        assertEquals("****", activity.text(R.id.tv_phone_num))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_phone).visibility)
        // The planned route begins at the pickup latitude.
        assertEquals(START_LAT, activity.map().polylines.first().options.points.first().latitude, 1e-9)
        TestBackend.awaitMain { activity.text(R.id.tv_order_status) == "取消订单" }
    }

    @Test
    fun cancelledOrderShowsTheOverviewAndAnEmptyNumberCloses() {
        start(1)
        // Status 9 shows as cancelled; with providerNo removed the screen has no provider number.
        order().addProperty("orderStatus", 9)
        order().remove("providerNo")
        val activity = open()
        TestBackend.awaitMain { activity.map().markers.isNotEmpty() }
        assertEquals("已取消", activity.text(R.id.tv_order_status))
        // A chat message with no provider number loads no track.
        activity.onReceiveMessage(ConversationMsgEvent("O1001", 1))

        // An empty order number finishes the screen with a toast.
        assertTrue(open("").isFinishing)
        assertTrue(ShadowToast.showedToast("订单编号为空"))
    }

    @Test
    fun countedCancelShowsWhatIsLeftThenAsksForTheReason() {
        start(1)
        val activity = open()
        TestBackend.awaitMain { activity.text(R.id.tv_order_status) == "取消订单" }
        // At status 1 the status text acts as the cancel button; the dialog lists the remaining
        // chances, 3 today and 6 this week.
        activity.findViewById<View>(R.id.tv_order_status).performClick()
        TestBackend.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(message, message.contains("今日剩余取消机会:3次") && message.contains("本周剩余取消机会:6次"))

        // Cancelled elsewhere meanwhile: the dialog closes.
        EventBus.getDefault().post(OrderCancelledEvent("O1001"))
        // The cancelled event closes the open dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        activity.findViewById<View>(R.id.tv_order_status).performClick()
        TestBackend.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Confirming makes a counted cancel: status 9 and cancelType 0 in the backend.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Other screens subscribed to the event may have been started too.
        var reason: android.content.Intent? = null
        // Skips other queued intents until the cancel-reason screen's intent appears.
        TestBackend.awaitMain { next()?.takeIf { it.component?.className == UpdateCancelReasonActivity::class.java.name }?.also { reason = it } != null }
        assertEquals(9, status())
        assertEquals(0, order().get("cancelType").asInt)

        val reasons = TestBackend.screen(UpdateCancelReasonActivity::class.java, reason).setup().get()
        val group = reasons.findViewById<RadioGroup>(R.id.rg_reasons)
        (group.getChildAt(1) as RadioButton).isChecked = true
        // The second reason is saved to the order.
        reasons.findViewById<View>(R.id.btn_submit).performClick()
        TestBackend.awaitMain { reasons.isFinishing }
        assertEquals("联系不上乘客", order().get("cancelReason").asString)

        // The day's cancels are used up.
        repeat(2) { BackendServer.driver("10001")!!.getAsJsonArray("cancels").add(System.currentTimeMillis()) }
        // One cancel made today plus the two added uses up the three left, so a new tap only shows
        // a toast.
        activity.findViewById<View>(R.id.tv_order_status).performClick()
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "今日取消次数已用完" }
    }

    @Test
    fun afterWaitingLongEnoughNearThePickupTheCancelIsNoFault() {
        start(2)
        // Six minutes waited at the pickup passes the five-minute rule, so the dialog offers a
        // no-fault cancel.
        order().addProperty("driverArriveTime", (System.currentTimeMillis() - 6 * 60_000).toString())
        at(START_LAT, START_LON)
        val activity = open()
        TestBackend.awaitMain { activity.text(R.id.tv_order_status) == "取消订单" }
        activity.findViewById<View>(R.id.tv_order_status).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您已等待超过5分钟，可免责取消订单，确认取消吗？", shadowOf(dialog).message.toString())
        // Here the negative button confirms; the cancel gets cancelType 1 and records nothing in
        // cancels.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestBackend.awaitMain { status() == 9 }
        assertEquals(1, order().get("cancelType").asInt)
        assertEquals(null, BackendServer.driver("10001")!!.get("cancels"))
    }

    @Test
    fun inTripTheCancelShowsWhyNot() {
        start(3)
        val activity = open()
        TestBackend.awaitMain { activity.text(R.id.tv_order_status) == "取消订单" }
        activity.findViewById<View>(R.id.tv_order_status).performClick()
        // At status 3 the passenger is aboard, so the dialog explains why cancelling is not
        // allowed.
        assertEquals("乘客已上车，订单不可取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun moreOffersServiceReportAndCopy() {
        start(6)
        // The contact item dials the support phone read from the stored common config.
        SPUtil.saveObject("common_config", mapOf("supportPhone" to "4000000000"))
        val activity = open()
        TestBackend.awaitMain { activity.text(R.id.tv_order_status) == "订单已完成" }
        // Opens the toolbar menu and taps an item in the last dialog shown.
        fun more(item: Int) {
            activity.findViewById<View>(R.id.tv_toolbar_menu).performClick()
            ShadowAlertDialog.getShownDialogs().last().findViewById<View>(item).performClick()
        }
        more(R.id.ll_contact_customer_service)
        assertEquals("tel:4000000000", next().data.toString())

        // With no report yet the item opens the edit screen; after submitting, the same item opens
        // the detail screen showing report R1.
        more(R.id.ll_order_report)
        var edit: android.content.Intent? = null
        TestBackend.awaitMain { next()?.also { edit = it } != null }
        assertEquals(ReportEditActivity::class.java.name, edit!!.component!!.className)
        val report = TestBackend.screen(ReportEditActivity::class.java, edit).setup().get()
        // The header starts with the order number and the order's date.
        assertTrue(report.findViewById<TextView>(R.id.tv_report_order).text.startsWith("O1001 2024-06-10"))
        report.findViewById<EditText>(R.id.et_report_content).setText("乘客遗留物品")
        report.findViewById<View>(R.id.btn_submit).performClick()
        TestBackend.awaitMain { report.isFinishing }

        more(R.id.ll_order_report)
        var detail: android.content.Intent? = null
        TestBackend.awaitMain { next()?.also { detail = it } != null }
        val shown = TestBackend.screen(ReportDetailActivity::class.java, detail).setup().get()
        TestBackend.awaitMain { shown.findViewById<TextView>(R.id.tv_content).text == "R1\n乘客遗留物品" }

        more(R.id.ll_copy_order_no)
        // Copying asks for confirmation, then puts the order number on the clipboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "复制成功" }
        assertEquals("O1001", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun chatBadgeConversationAndCallingThePassenger() {
        start(4)
        // 120 passenger messages push the unread badge past its cap, shown as "99+".
        repeat(120) { order().getAsJsonArray("messages").add(JsonObject().apply { addProperty("from", "passenger"); addProperty("content", "m$it") }) }
        val activity = open()
        TestBackend.awaitMain { activity.text(R.id.msg_count_tv) == "99+" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_message).visibility)

        activity.findViewById<View>(R.id.iv_message).performClick()
        val chat = TestBackend.screen(ConversationActivity::class.java, next()).setup().get()
        // The conversation lists the order's earlier messages first.
        TestBackend.awaitMain { chat.findViewById<TextView>(R.id.tv_content).text.startsWith("passenger：我在地铁口等你\n") }

        // A passenger's message reloads the track.
        drive(31.2304 to 121.4737, 31.21 to 121.40, 31.20 to 121.35)
        // A message event for this order reloads the track, now three points.
        EventBus.getDefault().post(com.torsavio.module.basecommon.event.ConversationMsgEvent("O1001", 1))
        TestBackend.awaitMain { activity.map().polylines.any { it.options.points.size == 3 } }

        activity.findViewById<View>(R.id.iv_phone).performClick()
        // Calling dials the passenger's full number.
        assertEquals("tel:13911112222", next().data.toString())
    }
}
