/*
 * Drives LocationHelper end to end under Robolectric: TestBackend with a signed-in driver and an
 * open TCP link, the shadow LocationManager's GPS provider as fix source, and Rx computation time
 * held by a TestScheduler. Main-looper time (tick, 3 s per update) moves location updates while
 * rxTo moves the helper's Rx timers, so restarts and staleness checks step apart from updates.
 * Tests watch the cached fix, listening, the tracker's track and the backend's driver record.
 */
package com.bralevex.library

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.permission.PermissionActivity
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Location updates through the platform's GPS provider (Robolectric's), with Rx time in hand.
 */
@RunWith(RobolectricTestRunner::class)
class LocationHelperTest : ScreenTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val rx = TestScheduler()
    private val cache = SessionStateCache.instance
    private lateinit var screen: Activity

    /**
     * True while any listener is registered for GPS updates; a stop or a pending restart shows as
     * false.
     */
    private val listening get() = shadowOf(manager).getLocationUpdateListeners(GPS_PROVIDER).isNotEmpty()

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.signIn()
        TcpUtil.getInstance().connect()
        TestBackend.awaitMain { TcpUtil.getInstance().isConnected }
        // Computation-scheduler timers now wait for rxTo and IO work runs inline, so no timer
        // fires on its own.
        RxJavaPlugins.setComputationSchedulerHandler { rx }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, true)
        screen = TestBackend.screen(Activity::class.java).setup().get()
        // Each test starts with no cached fix, since a new fix is judged against the cached one.
        cache.location = null
        LocationHelper.get().create()
    }

    @After
    fun tearDown() {
        LocationHelper.get().stop()
        RxJavaPlugins.reset()
        VenusTimeManager.INSTANCE.sync(System.currentTimeMillis())
    }

    /** Starts location, feeds one fix and lets an update interval pass; gives the cached fix. */
    private fun startWithAFix(): VenusLocation? {
        LocationHelper.get().start()
        // Time and elapsed realtime are set to now so the fix carries current times.
        shadowOf(manager).simulateLocation(Location(GPS_PROVIDER).also {
            it.latitude = 31.2304
            it.longitude = 121.4737
            it.time = System.currentTimeMillis()
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        tick()
        return cache.location
    }

    /** One update interval. */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun rxTo(seconds: Long) {
        // advanceTimeTo is absolute from the scheduler's start, not relative; the looper idle then
        // runs any main-looper work the fired timers queued.
        rx.advanceTimeTo(seconds, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The cached fix, taken ms (3 s by default) earlier than it was. */
    private fun ageCachedFix(ms: Long = 3000) {
        val fix = cache.location!!
        // A copy with deviceTime ms earlier and the same coordinates and locationTime, so a
        // repeated fix now looks ms newer than the cached one.
        cache.location = VenusLocation(
            fix.latitude, fix.longitude, fix.locationTime, fix.deviceTime - ms
        )
    }

    @Test
    fun eachFixIsCachedSentOverTcpAndTracked() {
        // One fix must reach four places: the cache with its coordinates, a mark, the tracker's
        // last point, and driver 10001's location on the backend, sent over TCP.
        val fix = startWithAFix()!!
        assertEquals(31.2304, fix.latitude, 0.0)
        assertNotNull(fix.mark)
        assertSame(fix, SessionHub.get().tracker.track.last())
        TestBackend.awaitMain { BackendServer.driver("10001")?.has("location") == true }
        assertEquals(121.4737, BackendServer.driver("10001")!!.getAsJsonObject("location").get("longitude").asDouble, 0.0)
    }

    @Test
    fun fixesUnder2sAfterTheCachedOneAreDroppedAndThe61stRepeatRestarts() {
        val first = startWithAFix()
        val tracked = SessionHub.get().tracker.track.size
        // A tick with no new fix leaves the same cached object in place.
        tick()
        assertSame(first, cache.location)
        // Aging the cache by 3 s makes each repeat count as new: 60 rounds add 60 track points
        // with updates still on.
        repeat(60) { ageCachedFix(); tick() }
        assertEquals(tracked + 60, SessionHub.get().tracker.track.size)
        assertTrue(listening)
        // The 61st repeat in a row is not tracked and unregisters updates; 3 s of Rx time later
        // they are back.
        ageCachedFix()
        tick()
        assertEquals(tracked + 60, SessionHub.get().tracker.track.size)
        assertFalse(listening)
        rxTo(3)
        assertTrue(listening)
    }

    @Test
    fun aFixAMinuteOldOrMoreThan20FailuresRestartIn3s() {
        startWithAFix()
        // At 60 s of Rx time the fresh fix keeps updates on.
        rxTo(60)
        assertTrue(listening)
        // A fix 61 s old is found stale at the 120 s check, updates stop, and they restart 3 s
        // later at 123 s.
        ageCachedFix(61_000)
        rxTo(120)
        assertFalse(listening)
        rxTo(123)
        assertTrue(listening)
        // no fix since the restart: every update fails
        repeat(20) { tick() }
        assertTrue(listening)
        // The 21st failure stops updates where the first 20 did not; the restart again comes 3 s
        // later, at 126 s.
        tick()
        assertFalse(listening)
        rxTo(126)
        assertTrue(listening)
    }

    @Test
    fun stopEndsUpdatesTimersAndAPendingRestart() {
        startWithAFix()
        // With a restart pending and the aged fix due to fail the next staleness check, stop must
        // cancel both: by 180 s neither have updates resumed nor has the cache changed.
        LocationHelper.get().restartLocation()
        ageCachedFix(61_000)
        val fix = cache.location
        LocationHelper.get().stop()
        rxTo(180)
        tick()
        assertFalse(listening)
        assertSame(fix, cache.location)
    }

    @Test
    fun codesShowTheGpsRequestAndSettingsDialogsOnTheForegroundScreen() {
        // -1: GPS turned off
        LocationHelper.get().start()
        // With GPS off the next update brings the GPS hint dialog, whose button opens location
        // source settings.
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, false)
        tick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, answerDialog(R.string.str_gps_per_hint, R.string.btn_go_setting).action)
        // -2: permission taken back, the system may still ask
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, true)
        LocationHelper.get().start()
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        tick()
        // Here the button starts PermissionActivity to ask again, unlike the settings pages of the
        // other two cases.
        assertEquals(PermissionActivity::class.java.name, answerDialog(R.string.str_location_per_hint, R.string.btn_open).component!!.className)
        // -3: refused for good
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        LocationHelper.get().start()
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false)
        tick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, answerDialog(R.string.str_location_per_hint, R.string.btn_go_setting).action)
        // After the refused-for-good case no GPS listener remains.
        assertFalse(listening)
    }

    /** Checks the latest dialog's text and first button, clicks it and gives what it opened. */
    private fun answerDialog(message: Int, button: Int): android.content.Intent {
        // Takes the newest AlertDialog, so each case must show a new one for the right text to be
        // checked.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(message), shadowOf(dialog).message.toString())
        val first = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(app.getString(button), first.text.toString())
        first.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the test screen's next started intent, so the dialog must start its activity from
        // the foreground screen.
        return shadowOf(screen).nextStartedActivity
    }
}
