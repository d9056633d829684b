/*
 * Robolectric tests of LocationPermissionHelper against a plain foreground screen with GPS on. A
 * request starts PermissionActivity; answer opens that page from the started intent, grants only
 * what it is given and replies, so the helper's next step shows as the next started activity or
 * the dialogs shown. Denials surface as AlertDialogs naming the missing piece, and
 * SettingStore.provider.flag is checked after flows that end in a grant. The last test runs
 * TakePhotoActivity's camera round trip.
 */
package com.bralevex.library

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import com.bralevex.library.permission.PermissionActivity
import com.bralevex.library.takephoto.TakePhotoActivity
import com.bralevex.library.tts.SpeechManager
import com.torsavio.module.basecommon.R
import com.torsavio.module.business.ui.activity.SplashActivity
import com.torsavio.module.business.ui.activity.login.LoginActivity
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocationPermissionHelperTest : ScreenTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private lateinit var screen: Activity

    @Before
    fun setUp() {
        gps.setProviderEnabled(GPS_PROVIDER, true)
        screen = TestBackend.screen(Activity::class.java).setup().get()
    }

    /** Opens the permission screen the last request started, grants the given permissions and answers. */
    private fun answer(vararg grant: String): List<String> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, intent.component!!.className)
        val page = TestBackend.screen(PermissionActivity::class.java, intent).setup().get()
        val asked = shadowOf(page).lastRequestedPermission.requestedPermissions
        shadowOf(app).grantPermissions(*grant)
        // The results array is all zeros, PERMISSION_GRANTED for each entry whatever was granted;
        // the flows pass only when the real permission state decides, as with the empty grant for
        // background location.
        page.onRequestPermissionsResult(1, asked, IntArray(asked.size))
        // The page must finish after one answer, whatever the outcome.
        assertTrue(page.isFinishing)
        return asked.toList()
    }

    private fun message(dialog: Dialog = ShadowAlertDialog.getLatestAlertDialog()) = shadowOf(dialog as AlertDialog).message.toString()

    @Test
    fun requestAsksTheForegroundSetThenBackgroundLocation() {
        var granted = 0
        // With false the helper asks the foreground locationPermissions first and background
        // location as a separate request; refusing the background one shows the location hint and
        // the callback doesn't run.
        LocationPermissionHelper.requestLocationPermission(screen, false) { granted++ }
        val foreground = LocationPermissionHelper.locationPermissions
        assertEquals(foreground.toList(), answer(*foreground))
        assertEquals(listOf(ACCESS_BACKGROUND_LOCATION), answer())
        assertEquals(app.getString(R.string.str_location_per_hint), message())
        assertEquals(0, granted)

        // A second request skips the foreground set, already granted, and asks only background;
        // granting it runs the callback once and sets the flag.
        LocationPermissionHelper.requestLocationPermission(screen, false) { granted++ }
        assertEquals(listOf(ACCESS_BACKGROUND_LOCATION), answer(ACCESS_BACKGROUND_LOCATION))
        assertEquals(1, granted)
        assertTrue(SettingStore.provider.flag.get())
    }

    @Test
    fun gpsOffShowsItsDialogAndEachDeniedPermissionItsOwn() {
        gps.setProviderEnabled(GPS_PROVIDER, false)
        // GPS off stops the request before any permission page and shows the GPS hint; the
        // callback must not run.
        LocationPermissionHelper.requestLocationPermission(screen, true) { fail() }
        assertEquals(app.getString(R.string.str_gps_per_hint), message())
        assertNull(shadowOf(app).nextStartedActivity)

        gps.setProviderEnabled(GPS_PROVIDER, true)
        // the camera may still be asked for, so its settings dialog waits
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        // With true the request covers more than location; granting nothing gives one dialog per
        // denial, location, storage and then the recorder description, after the GPS one still
        // listed from above.
        LocationPermissionHelper.requestLocationPermission(screen, true) { fail() }
        answer()
        val recorder = app.getString(R.string.str_desc_of_recorder_permission)
        assertEquals(
            listOf(R.string.str_gps_per_hint, R.string.str_location_per_hint, R.string.str_storage_per_hint).map { app.getString(it) } + recorder,
            ShadowDialog.getShownDialogs().map { message(it) }
        )
        // SpeechManager keeps its TextToSpeech in a private tts field, read by reflection; the
        // recorder description must also be spoken.
        val speech = SpeechManager::class.java.getDeclaredField("tts").apply { isAccessible = true }.get(SpeechManager) as TextToSpeech
        assertEquals(recorder, shadowOf(speech).lastSpokenText)
    }

    @Test
    fun ensureAsksForTheFirstMissingOneButNotOnLoginOrPermissionScreens() {
        var done = 0
        // On LoginActivity the helper neither starts a page nor calls back: done stays 0 until the
        // grant below.
        LocationPermissionHelper.ensureLocationPermission(TestBackend.screen(LoginActivity::class.java).get()) { done++ }
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(LocationPermissionHelper.isLoginScreen(TestBackend.screen(SplashActivity::class.java).get()))
        assertTrue(LocationPermissionHelper.isPermissionScreen(TestBackend.screen(TakePhotoActivity::class.java).get()))
        assertFalse(LocationPermissionHelper.isLoginScreen(screen))

        // fine location wants its explanation before the system is asked
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        LocationPermissionHelper.ensureLocationPermission(screen) { done++ }
        // The rationale dialog comes first, and nothing starts until its positive button is
        // clicked.
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only fine location is asked, though both fine and coarse get granted; the callback then
        // runs once and the flag is set.
        assertEquals(listOf(ACCESS_FINE_LOCATION), answer(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
        assertEquals(1, done)
        assertTrue(SettingStore.provider.flag.get())

        // With fine and coarse held the callback runs straight away, and the flag ends false.
        LocationPermissionHelper.ensureLocationPermission(screen) { done++ }
        assertEquals(2, done)
        assertFalse(SettingStore.provider.flag.get())
    }

    @Test
    fun takePhotoHandsBackThePhotosFile() {
        val page = TestBackend.screen(TakePhotoActivity::class.java).setup().get()
        // The page starts ACTION_IMAGE_CAPTURE for a result as soon as it is created.
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The camera replies with a 4×4 bitmap in the "data" extra; the page must save it to a
        // non-empty file and return that file's path as the result's data with RESULT_OK.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(File(shadowOf(page).resultIntent.data!!.path!!).length() > 0)
        assertTrue(page.isFinishing)
    }
}
