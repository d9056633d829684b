/*
 * Checks that AnimationHelper.stopAnimation stops a running animation and hides its view, but
 * leaves the view visible when no animation is set, and that ThresholdConfig ignores face counts
 * outside 1 to 4.
 */
package com.megvii.liveness

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimationHelperTest : ScreenTest() {

    @Test
    fun stopAnimationStopsItAndHidesTheView() {
        val activity = TestBackend.screen(Activity::class.java).setup().get()
        val view = View(activity)
        val helper = AnimationHelper(activity, view)

        // With no animation set, the stop leaves the view VISIBLE.
        helper.stopAnimation()
        assertEquals(View.VISIBLE, view.visibility)

        // Two 100 ms frames, started so that isRunning is true before the stop.
        val animation = AnimationDrawable().apply {
            addFrame(ColorDrawable(0), 100)
            addFrame(ColorDrawable(1), 100)
            start()
        }
        helper.animation = animation
        helper.stopAnimation()
        assertFalse(animation.isRunning)
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun setFacesKeepsOldValueOutsideOneToFour() {
        val config = ThresholdConfig()
        // 5 and 0 are outside 1 to 4 and are ignored, leaving 4 and 1.
        config.setMaxFaces(4)
        config.setMaxFaces(5)
        config.setMinFaces(1)
        config.setMinFaces(0)
        assertEquals(4, config.maxFaces)
        assertEquals(1, config.minFaces)
    }
}
