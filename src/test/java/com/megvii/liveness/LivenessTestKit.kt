/*
 * Gives every liveness test the same starting point. Before each test it clears the session and
 * LivenessManager flags, grants the camera, and starts and resets BackendServer. It also supplies
 * a DetectCallback that records each call as a short string in calls. The helpers build a config
 * pointed at base_url, run the flash screen that startDetect queued, and wait for results by
 * advancing or draining the main looper.
 */
package com.megvii.liveness

import android.Manifest
import android.os.Looper
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity
import com.megvii.lv5.sdk.manager.DetectCallback
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Properties

/** Clean SDK singletons, the backend stand-in, and a DetectCallback that records what it hears. */
open class LivenessTestKit : ScreenTest() {
    val app = RuntimeEnvironment.getApplication()!!
    val session: LivenessSession = LivenessSession.SessionHolder.INSTANCE
    /**
     * base_url comes from env.properties on the test classpath; if the file is absent, the !!
     * fails while the test class is being built.
     */
    val baseUrl: String = Properties().apply {
        LivenessTestKit::class.java.classLoader!!.getResourceAsStream("env.properties")!!.use { load(it) }
    }.getProperty("base_url")
    /**
     * Entries look like "notify <code> <msg>", "file", "screen" or "finish <code> <token>"; tests
     * compare the whole list, so both order and count matter.
     */
    val calls = mutableListOf<String>()
    var fileInfo: MegliveLocalFileInfo? = null
    val callback = object : DetectCallback {
        override fun notifyResult(code: Int, msg: String?) { calls += "notify $code $msg" }
        override fun setFilePath(filePath: String?) { calls += "file" }
        override fun setScreenFileInfo(info: MegliveLocalFileInfo?) { calls += "screen"; fileInfo = info }
        override fun onDetectFinish(resultCode: Int, msg: String?, bizToken: String?) { calls += "finish $resultCode $bizToken" }
    }

    @Before
    fun resetSdk() {
        // These singletons outlive a single test in the same process, so their flags are cleared
        // before each test.
        session.isRunning = false
        session.callback = null
        LivenessManager.isDetecting = false
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        BackendServer.start()
        // Calling reset after start clears whatever state earlier tests left in the backend.
        BackendServer.reset()
    }

    /**
     * The defaults give biz token biz-1, the base_url host, no loading page and no screen
     * recording.
     */
    fun config(token: String = "biz-1", loading: Boolean = false, record: Boolean = false) = MegLiveDetectConfig().apply {
        bizToken = token
        host = baseUrl
        isEnterLoadingPage = loading
        isScreenRecord = record
    }

    fun launchFlash(): FlashLivenessActivity {
        // This consumes the queued intent, so a test can launch each started flash screen only
        // once.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FlashLivenessActivity::class.java.name, intent.component!!.className)
        return TestBackend.screen(FlashLivenessActivity::class.java, intent).setup().get()
    }

    /** Lets the camera frames reach the detector, then waits for the upload's answer. */
    fun detectAndAwaitResult() {
        // Each frame is taken as 33 ms, so for 30 needed frames this idles 990 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * LivenessDetector.FRAMES_NEEDED))
        awaitUntil { calls.any { it.startsWith("finish") } }
    }

    /**
     * Polls for up to 10 s of real time, sleeping 10 ms and draining the main looper on each pass
     * so posted results get delivered. It returns silently on timeout, so the caller's assertions
     * report the failure.
     */
    fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
