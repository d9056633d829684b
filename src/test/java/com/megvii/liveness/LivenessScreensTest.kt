/*
 * Runs the liveness screens under Robolectric: loading, flash detection, cancelling with back, and
 * screen recording. Each test starts a detection with session.startDetect and a config from
 * LivenessTestKit, then builds the screen that the start launched. It checks views, the guide
 * animation and the ordered entries the callback records in calls. Recording also binds
 * MediaProjectionService and answers the screen-capture consent with a built token.
 */
package com.megvii.liveness

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.projection.IMediaProjection
import android.os.Binder
import android.os.Looper
import android.view.View
import com.megvii.lv5.sdk.R
import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity
import com.megvii.lv5.sdk.loading.LoadingActivity
import com.megvii.lv5.sdk.screen.service.MediaProjectionService
import com.megvii.lv5.sdk.view.LoadingCoverView
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LivenessScreensTest : LivenessTestKit() {

    @Test
    fun loadingPageShowsProgressThenHidesItAndTheTapStartsDetection() {
        // With loading = true, the start opens LoadingActivity first.
        session.startDetect(app, config(loading = true), callback)
        // showing the screen runs its frames, so the loading animation plays to its end
        val loading = TestBackend.screen(LoadingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(LoadingCoverView.State.PROGRESSING, loading.loadingView.state)
        assertEquals(100f, loading.loadingView.progress)
        assertEquals(View.GONE, loading.loadingView.visibility)
        assertEquals(View.GONE, loading.hintView.visibility)
        // The tap finishes the loading screen, and the flash screen it launches stays open.
        loading.findViewById<View>(R.id.meglive_start).performClick()
        assertTrue(loading.isFinishing)
        assertFalse(launchFlash().isFinishing)
    }

    @Test
    fun flashScreenPlacesThePreviewMeasuresTheTitleAndStopsTheAnimationAtTheEnd() {
        session.startDetect(app, config(), callback)
        val flash = launchFlash()
        val title = flash.titleView
        // Measuring with 0, 0 (unspecified) gives the title's natural height, which titleHeight
        // must match and which must be above zero.
        title.measure(0, 0)
        assertEquals(title.measuredHeight, flash.titleHeight)
        assertTrue(flash.titleHeight > 0)
        val coordinates = CoordinateManager.INSTANCE
        // The camera view's width is previewTextureWidth rounded to the nearest pixel.
        assertEquals(Math.round(coordinates.previewTextureWidth), flash.cameraView.layoutParams.width)
        assertSame(flash.detector, flash.cameraView.cameraRender.frameCallback)
        assertTrue(flash.animationHelper.animation.isRunning)

        detectAndAwaitResult()
        assertFalse(flash.animationHelper.animation.isRunning)
        assertEquals(View.GONE, flash.animationHelper.view.visibility)
        assertTrue(flash.isFinishing)
    }

    @Test
    fun backOnTheFlashScreenCancelsTheRun() {
        session.startDetect(app, config(), callback)
        launchFlash().onBackPressed()
        // Back ends the run with notify 1000 and then finish 1003, and clears isDetecting.
        assertEquals(listOf("notify 1000 活体检测完成", "finish 1003 biz-1"), calls)
        assertFalse(LivenessManager.isDetecting)
    }

    @Test
    fun recordedScreenFileReachesTheCallback() {
        val service = Robolectric.setupService(MediaProjectionService::class.java)
        // The bind returns the binder of the service created here, so the flash screen talks to
        // that instance and mediaRecording can be read from it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaProjectionService::class.java), service.onBind(null))
        session.startDetect(app, config(record = true), callback)
        val flash = launchFlash()
        val consent = shadowOf(flash).nextStartedActivityForResult
        // The consent request is answered with RESULT_OK and a projection token, after which
        // recording has started.
        shadowOf(flash).receiveResult(consent.intent, Activity.RESULT_OK, projectionGrant())
        assertTrue(service.mediaRecording)

        detectAndAwaitResult()
        // With recording on, the file and screen entries come between notify and finish, and
        // finish carries 1000.
        assertEquals(listOf("notify 1000 活体检测完成", "file", "screen", "finish 1000 biz-1"), calls)
        assertEquals(service.cacheDir.resolve("meglive_screen.mp4").path, fileInfo!!.screenFilePath)
        assertNotNull(fileInfo!!.filePath)
    }

    /** What the system's screen-capture consent hands back: a granted projection token. */
    private fun projectionGrant(): Intent {
        // The proxy answers every IMediaProjection call with true for boolean returns, 0 for int
        // returns and null otherwise.
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            when (method.returnType) { java.lang.Boolean.TYPE -> true; Integer.TYPE -> 0; else -> null }
        } as IMediaProjection
        // attachInterface lets queryLocalInterface return the proxy for this descriptor, so the
        // token is used in-process.
        val token = Binder().apply { attachInterface(projection, "android.media.projection.IMediaProjection") }
        return Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token)
    }
}
