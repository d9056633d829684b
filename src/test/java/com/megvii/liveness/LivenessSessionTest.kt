/*
 * Exercises the liveness session's start rules and its result path end to end under Robolectric,
 * using the shared session, the recorded callback list and the in-process backend from
 * LivenessTestKit. Each test calls startDetect, then either steps the main looper or waits for the
 * asynchronous upload. It then checks the order of the strings recorded in calls, the backend
 * state and LivenessManager.isDetecting. Because the session and manager are process-wide
 * singletons, every test relies on the base class's @Before reset.
 */
package com.megvii.liveness

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.bralevex.library.FrameResultCallback
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity
import com.megvii.lv5.sdk.loading.LoadingActivity
import com.megvii.lv5.sdk.manager.DetectCallback
import com.megvii.lv5.sdk.manager.DetectFrameCallback
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LivenessSessionTest : LivenessTestKit() {

    @Test
    fun startDetectRejectsMissingArgumentsWithIllegalParameter() {
        // The call with a null callback has nothing to report to, so only the other three
        // rejections appear in calls; an empty bizToken is rejected just like a missing config.
        session.startDetect(app, config(), null)
        session.startDetect(null, config(), callback)
        session.startDetect(app, null, callback)
        session.startDetect(app, config(token = ""), callback)
        assertEquals(listOf(
            "notify 1001 参数错误：Context",
            "notify 1001 参数错误：MegLiveDetectConfig",
            "notify 1001 参数错误：MegLiveDetectConfig:bizToken"), calls)
        // A rejected start leaves the session idle and queues no activity.
        assertFalse(session.isRunning)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loadingPageBranchOpensLoadingActivityAndASecondStartIsIgnored() {
        val config = config(loading = true)
        session.startDetect(app, config, callback)
        // With isEnterLoadingPage set, the session opens LoadingActivity instead of the flash
        // screen, hands it the very same config object, and leaves autoStart false.
        assertEquals(LoadingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertSame(config, LoadingActivity.config)
        assertFalse(LoadingActivity.autoStart)

        // second forwards every call to callback but is a distinct object, so assertSame can tell
        // which callback the session kept.
        val second = object : DetectCallback by callback {}
        session.startDetect(app, config(token = "biz-2"), second)
        // While a run is in progress, a second start is dropped silently: no activity, no notice,
        // and the first callback stays in place.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(session.isRunning)
        assertSame(callback, session.callback)
        assertTrue(calls.isEmpty())

        // A run started from inside onDetectFinish keeps its callback.
        session.callback = object : DetectCallback by callback {
            override fun onDetectFinish(resultCode: Int, msg: String?, bizToken: String?) = session.startDetect(app, config, second)
        }
        // onResult calls the current callback's onDetectFinish, which starts a new run; the
        // assertion requires that ending the old run does not clear the callback set by that new
        // start.
        session.onResult(1000, "", "biz-1", null, null, null)
        assertSame(second, session.callback)
    }

    @Test
    fun directRunReportsFinishFilesThenResultAndUploadsForTheBizToken() {
        var frames: Pair<ByteArray?, ByteArray?>? = null
        session.resultCallback = object : FrameResultCallback {
            override fun onFrames(envFrameBytes: ByteArray?, bestFrameBytes: ByteArray?) { frames = envFrameBytes to bestFrameBytes }
        }
        // Setting mode to 3 and launching the flash screen directly skips the loading page.
        session.startDetect(app, config().apply { mode = 3 }, callback)
        launchFlash()
        detectAndAwaitResult()

        // The order is fixed: the completion notice, then the file path, then finish with the biz
        // token.
        assertEquals(listOf("notify 1000 活体检测完成", "file", "finish 1000 biz-1"), calls)
        assertNotNull(frames!!.first)
        assertNotNull(frames!!.second)
        // The upload is stored in backend state under faceLiveness, keyed by the biz token, and
        // carries the same result code 1000.
        val upload = BackendServer.state.getAsJsonObject("faceLiveness").getAsJsonObject("biz-1")
        assertEquals(1000, upload.get("code").asInt)
        assertFalse(LivenessManager.isDetecting)
        assertFalse(session.isRunning)
    }

    @Test
    fun noFramesBeforeTheTimeoutEndsWith1018() {
        session.startDetect(app, config(), callback)
        // created but never shown: the camera never starts
        TestBackend.screen(FlashLivenessActivity::class.java, shadowOf(app).nextStartedActivity).create()
        // The screen is only created, never resumed, so no frames arrive; idling the looper for
        // TIMEOUT_MS fires the detector's timeout. That timeout still sends the completion notice
        // first and then finishes with 1018, with no file call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LivenessDetector.TIMEOUT_MS))

        assertEquals(listOf("notify 1000 活体检测完成", "finish 1018 biz-1"), calls)
        assertFalse(LivenessManager.isDetecting)
    }

    @Test
    fun cameraFailureEndsThroughNotifyResultAndFreesTheEngine() {
        // The camera is denied before the run, so the flash screen asks for it during setup
        // instead of starting detection.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        session.startDetect(app, config(), callback)
        val refused = launchFlash()
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).lastRequestedPermission.requestedPermissions.single())
        assertFalse(refused.isFinishing)
        // Answering "denied" finishes the screen and reports only notify 1004, with no finish
        // call, and it clears isDetecting.
        refused.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(refused.isFinishing)
        assertEquals(listOf("notify 1004 无法打开相机，请检查相机权限"), calls)
        assertFalse(LivenessManager.isDetecting)

        // The second run can start only because the failed run freed the engine; with the camera
        // granted, the screen stays open and builds its detector.
        session.startDetect(app, config(), callback)
        val granted = launchFlash()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        granted.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertFalse(granted.isFinishing)
        assertNotNull(granted.detector)
    }

    @Test
    fun resultHandlerReportsToADetectFrameCallbackWithTheBestFrame() {
        // Drives the singleton result handler directly with a DetectFrameCallback, the variant
        // whose onDetectFinish also receives the best frame bytes.
        val handler = LivenessResultHandler.Holder.INSTANCE
        val heard = mutableListOf<String>()
        val frameCallback = object : DetectFrameCallback {
            override fun notifyResult(code: Int, msg: String?) { heard += "notify $code" }
            override fun setFilePath(filePath: String?) { heard += "file" }
            override fun setScreenFileInfo(fileInfo: MegliveLocalFileInfo?) { heard += "screen" }
            override fun onDetectFinish(resultCode: Int, msg: String?, bizToken: String?, bestFrameBytes: ByteArray?) {
                heard += "finish $resultCode $bizToken ${bestFrameBytes?.size}"
            }
        }
        // The preset result carries a six-byte and a four-byte array; the 6 in each expected
        // finish entry shows the six-byte array reaching bestFrameBytes.
        LivenessManager.Holder.INSTANCE.result = DetectResult(StatusCode.LIVENESS_FINISH, ByteArray(6), ByteArray(4))
        val finish = StatusCode.LIVENESS_FINISH
        // the second upload goes where the vendor server answers 404
        for (host in listOf(baseUrl, baseUrl + "missing/")) {
            // The callback and host are set on each pass so both passes start from the same
            // handler setup.
            handler.callback = frameCallback
            handler.sessionParams.host = host
            handler.finishWithStatus(finish)
            handler.finishLiveness(app, finish.index, config(), null)
            // The upload runs off the main thread, so the test polls until a finish entry is
            // recorded.
            awaitUntil { heard.last().startsWith("finish") }
        }
        // A good upload gives notify, file and finish 1000; the failed upload gives notify 1000,
        // then finish 1005 with no file call, with the same token and frame size.
        assertEquals(listOf("notify 1000", "file", "finish 1000 biz-1 6", "notify 1000", "finish 1005 biz-1 6"), heard)
    }
}
