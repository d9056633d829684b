/*
 * Tests HealthCheckDialog: its TemperatureRangeFilter, which rejects keystrokes that cannot lead
 * to a valid temperature, and its photo flow, where the picture taken is uploaded to object
 * storage and the dialog reports the stored path, or a denial, through ResultCallback. The photo
 * flow runs in CompleteActivity with TestBackend signed in and camera permission granted,
 * answering the camera request through Robolectric's activity shadow.
 */
package com.dorrenor.ordermodule

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.SpannedString
import android.view.View
import android.widget.EditText
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.entity.CommonConfig
import com.dorrenor.ordermodule.dialog.HealthCheckDialog
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HealthCheckDialogTest : ScreenTest() {

    @Test
    fun temperatureTakesThreeToFiveFirstOneDecimalAndNothingAboveFifty() {
        // Built for the range 30.0 to 50.0.
        val filter = HealthCheckDialog.TemperatureRangeFilter(30.0, 50.0)
        // Types key at the end of dest; as an InputFilter, null accepts the keystroke and ""
        // rejects it.
        fun typed(dest: String, key: String) = filter.filter(key, 0, key.length, SpannedString(dest), dest.length, dest.length)
        // Traced: "2" and "." are rejected as no valid start, "3" then "36" then "36." then "36.5"
        // are accepted, a second decimal "36.51" is rejected, and "5" then "1" is rejected because
        // 51 exceeds 50.
        assertEquals("", typed("", "2"))
        assertEquals("", typed("", "."))
        assertNull(typed("", "3"))
        assertNull(typed("36", "."))
        assertNull(typed("36.", "5"))
        assertEquals("", typed("36.5", "1"))
        assertEquals("", typed("5", "1"))
    }

    @Test
    fun photoGoesToCosWhenTheConfigSaysSoAndDenyAnswersDenied() {
        TestBackend.start()
        TestBackend.signIn()
        // Selects the Tencent cloud upload path through the shared common config.
        CommonCacheModel.getInstance().commonConfig = CommonConfig().apply { isUseTencentCloud = true }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = TestBackend.screen(CompleteActivity::class.java).setup().get()
        var result: Any? = null
        val callback = object : HealthCheckDialog.ResultCallback {
            override fun onDenied() { result = "denied" }
            override fun onConfirmed(temperature: Double, picturePath: String) { result = picturePath }
        }
        // A one-byte file serves as the photo the camera returns.
        val photo = File(activity.cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1)) }
        // Types "37" one character at a time so the filter sees each keystroke, answers the camera
        // request with the file's Uri, then waits until confirm is enabled.
        fun photoTaken(serverTime: String?) = HealthCheckDialog.show(activity, "O1001", callback, serverTime).also { dialog ->
            "37".forEach { dialog.findViewById<EditText>(R.id.et_passenger_temperature).append(it.toString()) }
            dialog.findViewById<View>(R.id.take_pic).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(photo)))
            TestBackend.awaitMain { dialog.findViewById<View>(R.id.btn_confirm).isEnabled }
        }
        // The year and month folders come from this server time in milliseconds.
        val dialog = photoTaken("1718000000000")
        // The local photo is deleted once it has been taken in.
        assertFalse(photo.exists())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val path = result as String
        assertTrue(path, path.startsWith("epidemic_pic/2024/06/O1001_"))
        // The upload lands in the backend's storage under the "pro-store/" prefix.
        assertTrue(BackendServer.state.getAsJsonObject("storage").has("pro-store/$path"))

        dialog.findViewById<View>(R.id.btn_denied).performClick()
        assertEquals("denied", result)

        // With no server time, the folders come from the device clock.
        photo.writeBytes(byteArrayOf(1))
        photoTaken(null).findViewById<View>(R.id.btn_confirm).performClick()
        // With no server time, the year folder is the device's current year.
        assertTrue(result as String, (result as String).startsWith("epidemic_pic/${java.time.Year.now()}/"))
    }
}
