/*
 * Checks the routing layer under Robolectric: JumpUtil.gotoPath turns a path into an activity
 * class and starts it from the application, RouterUtil.getPostcard gives the class behind a path,
 * and ARouter.inject hands a target to the class named after it with the $$ARouter$$Autowired
 * suffix. Started intents are read back from the shadow application's queue, and reading one
 * removes it from that queue.
 */
package com.bralevex.library

import android.app.Application
import android.content.Intent
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.RouterUtil
import com.torsavio.module.business.ui.activity.SplashActivity
import com.torsavio.module.business.ui.activity.login.LoginCodeActivity
import com.torsavio.module.business.ui.activity.login.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    /**
     * The application Robolectric runs with; its shadow records each activity started from it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun gotoPathOpensTheRoutedClassWithBundleParamsAndFlags() {
        // The Bundle and the params map both end up as extras, and params keep their Kotlin type:
        // the Int 3 is read back with getIntExtra, not as a string.
        JumpUtil.gotoPath(
            "/login/code",
            bundle = Bundle().apply { putString("r_title", "标题") },
            params = mapOf("count" to 3, "orderNo" to "A1"),
            addFlags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        // nextStartedActivity removes the intent it returns, so a second read here would give
        // null.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginCodeActivity::class.java.name, intent.component!!.className)
        assertEquals("标题", intent.getStringExtra("r_title"))
        assertEquals(3, intent.getIntExtra("count", 0))
        assertEquals("A1", intent.getStringExtra("orderNo"))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // Started from the application, so in a new task.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun postcardsGiveTheClassOfEachRouteAndAnUnknownPathOpensNothing() {
        assertEquals(SplashActivity::class.java, RouterUtil.getPostcard("/app/splash").destination)
        assertEquals(RegisterActivity::class.java, RouterUtil.getPostcard("/login/register").destination)
        // runCatching captures the throw so its type can be checked: an unknown path fails with
        // NoRouteFoundException rather than returning a postcard.
        assertTrue(runCatching { RouterUtil.getPostcard("/nowhere/page") }.exceptionOrNull() is NoRouteFoundException)
        // The same unknown path through gotoPath must not throw, or the test would fail here, and
        // it starts nothing.
        JumpUtil.gotoPath("/nowhere/page")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun injectRunsTheTargetsAutowiredClass() {
        val target = InjectTarget()
        // Expected to find and run the ISyringe class declared below for this target.
        ARouter.getInstance().inject(target)
        assertEquals("injected", target.orderNo)
    }
}

class InjectTarget {
    /**
     * Starts null, so reading "injected" proves inject ran.
     */
    var orderNo: String? = null
}

/** Written by hand, as OrderDetailActivity's is. */
class `InjectTarget$$ARouter$$Autowired` : ISyringe {
    /**
     * The cast assumes an InjectTarget; any other target would throw ClassCastException.
     */
    override fun inject(target: Any) {
        (target as InjectTarget).orderNo = "injected"
    }
}
