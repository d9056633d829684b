/*
 * Takes order O1001 through its statuses on OrderOperationActivity: dispatch, arrival at the
 * pickup, the phone-tail check with a health check, arrival at the destination, the bill, platform
 * payment and cancellation. Each test seeds a status with OrderTestKit.start and opens the screen
 * with open() or an intent it caught. It acts through buttons, the menu or the screens the order
 * screen starts, then reads status() and other fields back from the order in BackendServer's
 * state. Results from other screens are handed back with receiveResult, and waits go through
 * TestBackend.awaitMain or click.
 */
package com.dorrenor.ordermodule

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.entity.UserEntity
import com.dorrenor.ordermodule.OrderTestKit.END_LAT
import com.dorrenor.ordermodule.OrderTestKit.END_LON
import com.dorrenor.ordermodule.OrderTestKit.START_LAT
import com.dorrenor.ordermodule.OrderTestKit.START_LON
import com.dorrenor.ordermodule.OrderTestKit.at
import com.dorrenor.ordermodule.OrderTestKit.click
import com.dorrenor.ordermodule.OrderTestKit.map
import com.dorrenor.ordermodule.OrderTestKit.open
import com.dorrenor.ordermodule.OrderTestKit.order
import com.dorrenor.ordermodule.OrderTestKit.start
import com.dorrenor.ordermodule.OrderTestKit.status
import com.dorrenor.ordermodule.OrderTestKit.text
import com.dorrenor.ordermodule.dialog.HealthCheckDialog
import com.torsavio.stub.backend.BackendServer
import com.torsavio.stub.backend.OrderRoutes
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The order screen and its steps, from the dispatch to the bill, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderOperationActivityTest : ScreenTest() {
    /**
     * A getter, so each use returns the application of the Robolectric run that is active.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun dispatchedOrderOpensItsScreenWithThePickupRoute() {
        // Status 0 leaves O1001 unassigned and sets the driver's workStatus to 1; connect is
        // needed so the dispatch reaches the app.
        start(0, connect = true)
        assertTrue(OrderRoutes.dispatch("O1001"))
        var next: Intent? = null
        // nextStartedActivity removes the intent from the queue, so the lambda stores the first
        // non-null one in next while it waits.
        TestBackend.awaitMain { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(OrderOperationActivity::class.java.name, next!!.component!!.className)

        val activity = open(next!!)
        assertEquals("到达上车点", activity.text(R.id.btn_next_step))
        // The info line holds the order number and the predicted distance from the seed order.
        assertEquals("去接乘客 订单O1001 预估14.2公里", activity.text(R.id.tv_order_info))
        assertTrue(activity.text(R.id.tv_route_info).startsWith("距上车点"))
        // From the driver to the pickup, and reported as the pickup route.
        val line = map(activity).polylines.single()
        // The pickup route ends at the pickup, so its last point has START_LAT within 1e-9.
        assertEquals(START_LAT, line.options.points.last().latitude, 1e-9)
        TestBackend.awaitMain { order().getAsJsonObject("routes")?.has("pickup") == true }
        // Opening the dispatched order sets the cached work status to ON_SERVICE.
        assertEquals(UserEntity.WorkStatus.ON_SERVICE, SessionStateCache.instance.workStatus)

        // The same status again keeps the route.
        order().addProperty("predictDistance", "15.0")
        // After reloading the order with the changed predictDistance, the text shows 15.0 while
        // the polyline id stays the same, so no new route was drawn.
        activity.presenter.reloadOrder("O1001", false)
        TestBackend.awaitMain { activity.text(R.id.tv_order_info).endsWith("预估15.0公里") }
        assertEquals(line.id, map(activity).polylines.single().id)
    }

    @Test
    fun arrivalFarFromThePickupAsksFirstThenStartsTheWait() {
        start(1)
        val activity = open()
        // start places the driver 0.01 degrees off the pickup on both axes, so the click asks for
        // confirmation first and the status is still 1.
        activity.click(R.id.btn_next_step) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(1, status())
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.awaitMain { activity.text(R.id.btn_next_step) == "接到乘客" }
        assertEquals(2, status())
        // The waiting countdown stands at the pickup; it goes with another status and comes back with this one.
        fun waiting() = map(activity).markers.any { (it.options.icon?.view as? TextView)?.text?.startsWith("已等待 00:0") == true }
        TestBackend.awaitMain { waiting() }
        // Status 1 must remove the countdown marker and status 2 must bring it back. Each poll
        // idles the looper 500 ms so that ticks and reset passes can run.
        for (back in listOf(1, 2)) {
            order().addProperty("orderStatus", back)
            activity.presenter.reloadOrder("O1001", false)
            // A tick posted as the wait is reset is swept by the reset's second pass, 1.5 s on.
            TestBackend.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); waiting() == (back == 2) }
        }
    }

    @Test
    fun pickUpChecksThePhoneTailThenSendsTheHealthCheck() {
        start(2)
        // Camera permission is granted up front so the health-check dialog can open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        activity.findViewById<View>(R.id.btn_next_step).performClick()
        val verify = shadowOf(activity).nextStartedActivityForResult
        // At status 2 the next-step button opens the phone check for a result with request code
        // 101.
        assertEquals(101, verify.requestCode)
        val phone = TestBackend.screen(VerifyPassengerPhoneActivity::class.java, verify.intent).setup().get()
        assertEquals("李女士", phone.findViewById<TextView>(R.id.tv_passenger).text)

        // The tail 1234 is rejected with a toast; 2222 is accepted and the health-check dialog
        // follows.
        phone.findViewById<EditText>(R.id.et_phone_tail).setText("1234")
        phone.findViewById<View>(R.id.btn_verify).performClick()
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "手机尾号不正确" }
        phone.findViewById<EditText>(R.id.et_phone_tail).setText("2222")
        phone.findViewById<View>(R.id.btn_verify).performClick()
        TestBackend.awaitMain { ShadowDialog.getLatestDialog() is HealthCheckDialog }
        val dialog = ShadowDialog.getLatestDialog()
        val confirm = dialog.findViewById<View>(R.id.btn_confirm)
        "36.5".forEach { dialog.findViewById<EditText>(R.id.et_passenger_temperature).append(it.toString()) }
        assertFalse(confirm.isEnabled)

        dialog.findViewById<View>(R.id.take_pic).performClick()
        val camera = shadowOf(phone).nextStartedActivityForResult
        val photo = File(app.cacheDir, "passenger.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The camera request is answered with a three-byte file, and that result enables confirm.
        shadowOf(phone).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestBackend.awaitMain { confirm.isEnabled }
        confirm.performClick()
        TestBackend.awaitMain { phone.isFinishing }

        assertEquals(3, status())
        val check = order().getAsJsonObject("healthCheck")
        assertEquals(36.5, check.get("temperature").asDouble, 0.0)
        val path = check.get("picturePath").asString
        // picturePath must be epidemic_pic, four digits, two digits, then O1001_ and a number; the
        // path is the assertion message.
        assertTrue(path, path.matches(Regex("epidemic_pic/\\d{4}/\\d{2}/O1001_\\d+")))
        // The photo must be stored in BackendServer's storage under pro-store/ followed by that
        // path.
        assertTrue(BackendServer.state.getAsJsonObject("storage").has("pro-store/$path"))

        // Robolectric does not deliver the phone screen's result by itself, so it is passed to the
        // order screen here, and the button moves to the destination step.
        shadowOf(activity).receiveResult(verify.intent, Activity.RESULT_OK, null)
        TestBackend.awaitMain { activity.text(R.id.btn_next_step) == "到达目的地" }
    }

    @Test
    fun arrivalAtTheDestinationThenTheBillOpensTheCompleteScreen() {
        start(3)
        // The driver is placed at the destination so that arriving there needs no confirmation.
        at(END_LAT, END_LON)
        val activity = open()
        // The delivery route goes out once.
        TestBackend.awaitMain { order().getAsJsonObject("routes")?.has("delivery") == true }
        activity.click(R.id.btn_next_step) { activity.findViewById<View>(R.id.btn_send_bill).visibility == View.VISIBLE }
        // Arriving at the destination takes the order from status 3 to 4 and shows the bill
        // button.
        assertEquals(4, status())
        assertEquals("58.50元（一口价）", activity.text(R.id.tv_order_prompt))
        assertEquals("发起收款", activity.text(R.id.btn_send_bill))

        // Sending the bill finishes the screen, sets status 5 and sets the driver's workStatus
        // back to 1.
        activity.click(R.id.btn_send_bill) { activity.isFinishing }
        assertEquals(5, status())
        assertEquals(1, BackendServer.driver("10001")!!.get("workStatus").asInt)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CompleteActivity::class.java.name, next.component!!.className)
        // The complete screen is built from the intent the order screen started, and it shows the
        // income from the seed fare.
        val complete = TestBackend.screen(CompleteActivity::class.java, next).setup().get()
        TestBackend.awaitMain { complete.findViewById<TextView>(R.id.tv_content).text == "本单收入58.50元" }
    }

    @Test
    fun platformPaysUpToItsLimitThenTheBillCompletesTheOrder() {
        start(4)
        val activity = open()
        // Platform payment shows its label and moves the order from status 4 to 7.
        activity.click(R.id.btn_platform_pay) { activity.findViewById<View>(R.id.tv_platform_pay).visibility == View.VISIBLE }
        TestBackend.awaitMain { activity.text(R.id.tv_order_prompt) == "58.50元（平台代付）" }
        assertEquals(7, status())
        // A relay order waiting behind it becomes the order in service with the bill.
        BackendServer.state.getAsJsonArray("orders").add(order().deepCopy().apply {
            // The relay copy is at status 1 with relay set, which makes it the order waiting
            // behind O1001.
            addProperty("orderNo", "O1002"); addProperty("orderStatus", 1); addProperty("relay", true) })
        // With a relay order waiting, the bill gives status 6 instead of 5, keeps workStatus at 2
        // and removes the relay flag from O1002.
        activity.click(R.id.btn_send_bill) { activity.isFinishing }
        assertEquals(6, status())
        assertEquals(2, BackendServer.driver("10001")!!.get("workStatus").asInt)
        assertFalse(order("O1002").has("relay"))
        assertEquals("接力单接单成功，请关注后续行程", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelFromTheMenuEndsTheServiceBeforeThePickup() {
        start(1)
        val activity = open()
        // The test waits until the activity's private cancelRule field, read by reflection, is
        // non-null before it opens the menu.
        TestBackend.awaitMain { OrderOperationActivity::class.java.getDeclaredField("cancelRule").apply { isAccessible = true }.get(activity) != null }
        activity.findViewById<View>(R.id.tv_menu).performClick()
        // Menu item 0 cancels; before the pickup this leads to status 9 with cancelType 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        TestBackend.awaitMain { status() == 9 }
        assertEquals(0, order().get("cancelType").asInt)
        // After the cancel the cached order is cleared and the driver is back to ONLINE.
        TestBackend.awaitMain { SessionStateCache.instance.getOrder() == null }
        assertEquals(UserEntity.WorkStatus.ONLINE, SessionStateCache.instance.workStatus)
    }

    @Test
    fun inTripTheOrderCanNeitherBeCancelledNorFinished() {
        start(3)
        val activity = open()
        // At status 3, menu item 0 is refused with a toast before any request is made.
        activity.findViewById<View>(R.id.tv_menu).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("当前订单不可取消！", ShadowToast.getTextOfLatestToast())
        // Menu item 1 is refused with the status-changed toast; the order stays at 3 and is still
        // cached.
        activity.findViewById<View>(R.id.tv_menu).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "订单状态已变更" }
        assertEquals(3, status())
        assertNotNull(SessionStateCache.instance.getOrder())
    }
}
