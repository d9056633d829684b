/*
 * Drives the two face-check screens through the real liveness flow and the in-process backend, and
 * also calls the backend's face API through LxApi. Events the screens post on EventBus are
 * collected in events by the two @Subscribe methods. The test registers for events after signing
 * in and unregisters after each test, so every test can assert exactly which events were posted
 * and how many. The helpers tap verify, wait for the SDK screen, run detection frames, and
 * reassign tokens to make verification fail.
 */
package com.torsavio.module.business

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.bralevex.library.FaceVerifyViewModel
import com.bralevex.library.permission.PermissionActivity
import com.dorrenor.module.personmodule.FaceVerifyActNormal
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.megvii.liveness.LivenessDetector
import com.megvii.liveness.LivenessTestKit
import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.FaceVerifyEvent
import com.torsavio.module.basecommon.event.FaceVerifyResultEvent
import com.torsavio.module.basecommon.request.FaceVerifyRequest
import com.torsavio.module.basecommon.response.face.FaceCheckResponse
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.TestBackend
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The two face-check screens (FaceVerifyAct, FaceVerifyActNormal) against the liveness SDK and
 * the backend stand-in, and the backend's face API as the app calls it.
 */
@RunWith(RobolectricTestRunner::class)
class FaceVerifyScreensTest : LivenessTestKit() {
    /**
     * Holds every face event received, in order; a second posting of the same event would show up
     * as a duplicate entry.
     */
    private val events = mutableListOf<Any>()
    /**
     * Resolves LxApi from Koin on each access.
     */
    private val api get() = GlobalContext.get().get<LxApi>()

    @Subscribe
    fun onFaceVerify(event: FaceVerifyEvent) {
        events += event
    }

    @Subscribe
    fun onFaceVerifyResult(event: FaceVerifyResultEvent) {
        events += event
    }

    @Before
    fun signIn() {
        TestBackend.signIn()
        EventBus.getDefault().register(this)
    }

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    /**
     * useTts and faceAuthorized go in as intent extras; with faceAuthorized false, the screen asks
     * for consent first.
     */
    private fun launch(useTts: Boolean, authorized: Boolean): FaceVerifyAct = TestBackend.screen(FaceVerifyAct::class.java,
        Intent(app, FaceVerifyAct::class.java).putExtra("useTts", useTts).putExtra("faceAuthorized", authorized)).setup().get()

    /** Taps verify and waits until the token has come and the SDK has opened its liveness screen. */
    private fun startLiveness(act: FaceVerifyAct) {
        // The tap first fetches a biz token from the backend, and the SDK screen opens only after
        // that, so the test waits for it.
        act.findViewById<Button>(R.id.btn_verify).performClick()
        awaitLivenessScreen()
    }

    /**
     * Uses peek so the intent stays queued for launchFlash to consume.
     */
    private fun awaitLivenessScreen() = TestBackend.awaitMain { shadowOf(app).peekNextStartedActivity() != null }

    /** Shows the liveness screen long enough for the detector to pass. */
    private fun detect() {
        launchFlash()
        // Idles the main looper for 33 ms per needed frame so the detector passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * LivenessDetector.FRAMES_NEEDED))
    }

    /** The biz token now belongs to another driver, so the backend refuses to verify it. */
    private fun giveTokensAway() =
        BackendServer.state.getAsJsonObject("faceTokens").entrySet().forEach { it.setValue(JsonPrimitive("10002")) }

    /** The return button ends the screen at once, and the countdown posts nothing after it. */
    private fun tapReturnDuringCountdown(act: Activity) {
        act.findViewById<Button>(R.id.btn_ret_main).performClick()
        assertTrue(act.isFinishing)
        // 32 passes of 100 ms is 3.2 s of real time, longer than the 3-second countdown, so a late
        // tick that posted a second event would be caught in events.
        repeat(32) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun consentThenLivenessAndVerifyPassCountsDownAndPostsTheEventOnce() {
        val act = launch(useTts = true, authorized = false)
        val verify = act.findViewById<Button>(R.id.btn_verify)
        val consent = act.findViewById<CheckBox>(R.id.cb_protocol_stuff)
        // An unauthorized driver sees the consent checkbox, and verify stays disabled until it is
        // checked.
        assertEquals(View.VISIBLE, consent.visibility)
        // The name appears masked, with only its last character shown.
        assertTrue(act.text(R.id.name_tv).contains("**国"))
        assertFalse(verify.isEnabled)
        consent.isChecked = true
        assertTrue(verify.isEnabled)

        startLiveness(act)
        detect()
        TestBackend.awaitMain { act.text(R.id.res_tv) == "身份核验通过" }
        // On a pass, the verify layout is hidden and the button counts down from 3 to 0 before the
        // screen finishes.
        assertEquals(View.GONE, act.findViewById<View>(R.id.verify_layout).visibility)
        TestBackend.awaitMain { act.text(R.id.btn_ret_main) == "返回首页  3秒" }
        TestBackend.awaitMain { act.isFinishing }
        assertEquals("返回首页  0秒", act.text(R.id.btn_ret_main))
        // Exactly one event is posted, after the countdown ends.
        assertEquals(listOf(FaceVerifyEvent(true, true)), events)
        // The backend records that this driver no longer needs face verification and is now
        // authorized.
        val faceCheck = BackendServer.driver("10001")!!.getAsJsonObject("faceCheck")
        assertFalse(faceCheck.get("needVerify").asBoolean)
        assertTrue(faceCheck.get("faceAuthorized").asBoolean)
    }

    @Test
    fun failedVerifyShowsFailureAndTheReturnButtonPostsAtOnceOnly() {
        val act = launch(useTts = false, authorized = true)
        // An authorized driver sees no consent box, and verify is enabled right away.
        assertEquals(View.GONE, act.findViewById<View>(R.id.cb_protocol_stuff).visibility)
        assertTrue(act.findViewById<Button>(R.id.btn_verify).isEnabled)
        startLiveness(act)
        giveTokensAway()
        detect()
        // Waits for the countdown to appear on the return button.
        TestBackend.awaitMain { act.text(R.id.btn_ret_main).endsWith("秒") }
        assertEquals("身份核验失败", act.text(R.id.res_tv))
        tapReturnDuringCountdown(act)
        // Tapping return and then letting the countdown run out still yields a single failure
        // event.
        assertEquals(listOf(FaceVerifyEvent(false, false)), events)
    }

    @Test
    fun livenessTimeoutToastsAndKeepsTheScreen() {
        val act = launch(useTts = true, authorized = true)
        startLiveness(act)
        // created but never shown: no camera frames come
        TestBackend.screen(FlashLivenessActivity::class.java, shadowOf(app).nextStartedActivity).create()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LivenessDetector.TIMEOUT_MS))
        // A timeout shows a toast but keeps the check screen with its verify layout, and posts no
        // event.
        assertEquals("核验超时，请重新核验", ShadowToast.getTextOfLatestToast())
        assertFalse(act.isFinishing)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.verify_layout).visibility)
        assertTrue(events.isEmpty())
    }

    @Test
    fun tokenFailureToastsAndEndsTheLoading() {
        val act = launch(useTts = true, authorized = true)
        // With the driver's token removed, the token request fails. The loading dialog shows
        // during the request, then a login-expired toast appears, the dialog closes, and no SDK
        // screen opens.
        BackendServer.driver("10001")!!.remove("token")
        act.findViewById<Button>(R.id.btn_verify).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        TestBackend.awaitMain { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun normalScreenExplainsTheCameraThenCountsDownAsBoundAndPostsOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // With the camera denied and a rationale required, the normal screen explains the camera
        // use in a dialog before asking.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val act = TestBackend.screen(FaceVerifyActNormal::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val explain = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("拍摄权限用于人脸认证的图像采集", shadowOf(explain).message)
        // The positive button hands the request to PermissionActivity.
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val ask = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, ask.component!!.className)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        TestBackend.screen(PermissionActivity::class.java, ask).setup().get()
            .onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // This clears the prompt's intent so that the next queued intent is the SDK's liveness
        // screen.
        shadowOf(app).clearNextStartedActivities() // the system's permission prompt
        awaitLivenessScreen()
        detect()
        // The normal screen uses its own countdown text for a bound account.
        TestBackend.awaitMain { act.text(R.id.btn_ret_main) == "绑定成功，返回钱包  3秒" }
        assertEquals("身份核验通过", act.text(R.id.res_tv))
        TestBackend.awaitMain { act.isFinishing }
        assertEquals("绑定成功，返回钱包  0秒", act.text(R.id.btn_ret_main))
        assertEquals(listOf(FaceVerifyResultEvent(true)), events)
    }

    @Test
    fun normalScreenFailedCheckCountsDownAsNotBoundAndTheButtonPostsOnce() {
        // The camera is granted here, so the normal screen starts liveness by itself, without a
        // tap.
        val act = TestBackend.screen(FaceVerifyActNormal::class.java).setup().get()
        awaitLivenessScreen()
        giveTokensAway()
        detect()
        // A failed check uses the rebind text for the countdown.
        TestBackend.awaitMain { act.text(R.id.btn_ret_main) == "重新绑定账号 3秒" }
        assertEquals("身份核验失败", act.text(R.id.res_tv))
        tapReturnDuringCountdown(act)
        assertEquals(listOf(FaceVerifyResultEvent(false)), events)
    }

    @Test
    fun verifyAnswersFromTheUploadForTheDriversOwnToken() {
        // A fresh faceLiveness object replaces any stored uploads.
        val uploads = JsonObject().also { BackendServer.state.add("faceLiveness", it) }
        fun verify(bizToken: String) = api.verifyFace(FaceVerifyRequest(bizToken)).blockingGet()
        fun upload(bizToken: String, code: Int) = uploads.add(bizToken, JsonObject().apply {
            addProperty("bizToken", bizToken)
            addProperty("code", code)
        })

        // A token the backend never issued is answered with code 4101.
        assertEquals(4101, verify("unknown").code)
        val timedOut = api.faceToken.blockingGet().data!!.bizToken!!
        upload(timedOut, 1018)
        // An upload with timeout code 1018 does not pass.
        assertFalse(verify(timedOut).data!!.passed)
        val notUploaded = api.faceToken.blockingGet().data!!.bizToken!!
        // No upload at all does not pass; only after an upload with code 1000 for the driver's own
        // token does verify report passed.
        assertFalse(verify(notUploaded).data!!.passed)
        upload(notUploaded, 1000)
        assertTrue(verify(notUploaded).data!!.passed)
    }

    @Test
    fun checkFaceVerifyAnswersTheDriversState() {
        // The driver's faceCheck state is edited directly, and checkFaceVerify reports it back.
        BackendServer.driver("10001")!!.getAsJsonObject("faceCheck").apply {
            addProperty("inPenalty", true)
            addProperty("msg", "处罚期内暂不能出车")
        }
        val viewModel = GlobalContext.get().get<FaceVerifyViewModel>()
        var answer: FaceCheckResponse? = null
        viewModel.checkFaceVerify { answer = it }
        // The answer arrives asynchronously, so the test polls the main looper until it is set.
        TestBackend.awaitMain { answer != null }
        assertTrue(answer!!.inPenalty)
        assertEquals("处罚期内暂不能出车", answer!!.msg)
    }
}
