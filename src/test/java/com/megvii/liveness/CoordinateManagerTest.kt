/*
 * Checks CoordinateManager's layout numbers for the liveness preview: the circle, the texture
 * sizes, the preview scale and the tip positions. CoordinateManager.INSTANCE, LivenessType and
 * FeatureFlags are shared objects, so setUp resets the context, type 0 and the compact flag before
 * each test. Every test calls init before it reads any value.
 */
package com.megvii.liveness

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoordinateManagerTest {
    private val manager = CoordinateManager.INSTANCE

    @Before
    fun setUp() {
        LivenessSession.SessionHolder.INSTANCE.context = RuntimeEnvironment.getApplication()
        LivenessType.INSTANCE.type = 0
        FeatureFlags.isCompact = false
    }

    @Test
    fun portraitCentersTheCircleOnScreenWidthAndLandscapeOnThePreviewAspect() {
        // Portrait: the radius is 1080 x 0.85 / 2 = 459. The texture is 918 wide and 918 x 1280 /
        // 720 = 1632 high, and centerX is half the width.
        manager.init(1080, 1920, 1280, 720)
        assertEquals(459f, manager.circleRadius, 0.01f)
        assertEquals(540f, manager.centerX, 0.01f)
        assertEquals(1920 * 0.37f, manager.centerY, 0.01f)
        assertEquals(918f, manager.textureWidth)
        assertEquals(1632f, manager.textureHeight)

        RuntimeEnvironment.setQualifiers("+land")
        // Landscape: the texture is 1080 x 0.6 = 648 high and 648 x 1280 / 720 = 1152 wide, the
        // radius is 648 / 2 = 324, and centerX is 1920 / 2.
        manager.init(1920, 1080, 1280, 720)
        assertEquals(324f, manager.circleRadius, 0.01f)
        assertEquals(960f, manager.centerX, 0.01f)
        assertEquals(1080 * 0.54f, manager.centerY, 0.01f)
        assertEquals(1152f, manager.textureWidth)
        assertEquals(648f, manager.textureHeight)
    }

    @Test
    fun typeZeroShrinksThePreviewLessThanOtherTypes() {
        manager.init(1080, 1920, 1280, 720)
        assertEquals(0.85f, manager.previewScale)
        // previewTextureWidth is the 918 texture width times the scale: 918 x 0.85 = 780.3 and 918
        // x 0.78 = 716.04, matching 780 and 716.
        assertEquals(780f, manager.previewTextureWidth)
        LivenessType.INSTANCE.type = 1
        manager.init(1080, 1920, 1280, 720)
        assertEquals(0.78f, manager.previewScale)
        assertEquals(716f, manager.previewTextureWidth)
    }

    @Test
    fun compactPutsTheTipsHalfAScreenWidthBelowTheCenter() {
        FeatureFlags.isCompact = true
        manager.init(1080, 1920, 1280, 720)
        // The global flag is turned off again right after init has used it, so later tests are not
        // affected.
        FeatureFlags.isCompact = false
        // In compact mode the countdown tips sit half of the 1080 width below centerY, and the
        // action tips sit 22 further down.
        assertEquals(manager.centerY + 540f, manager.countDownTipsY, 0.01f)
        assertEquals(manager.countDownTipsY + 22f, manager.actionTipsY, 0.01f)
        assertEquals(manager.centerY - manager.verticalHeight / 2f, manager.verticalY, 0.01f)
    }

    @Test
    fun zeroSizeKeepsThePreviousLayout() {
        manager.init(1080, 1920, 1280, 720)
        val transform = manager.transform
        // A zero in any of the four sizes leaves the earlier layout as it was: the same transform
        // object and the same 459 radius.
        manager.init(1080, 0, 1280, 720)
        manager.init(0, 1920, 1280, 720)
        manager.init(1080, 1920, 0, 720)
        manager.init(1080, 1920, 1280, 0)
        assertSame(transform, manager.transform)
        assertEquals(459f, manager.circleRadius, 0.01f)
    }
}
