/*
 * Runs the app's entry path against the in-process backend: splash, then login or the
 * advertisement screen depending on whether a session is cached, then MainActivity. Each screen is
 * built with TestBackend.screen from the intent the previous screen started, so each
 * nextStartedActivity read consumes that intent. show prints the visible texts of a screen to the
 * test log.
 */
package com.torsavio.module.business

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.bralevex.library.SessionStateCache
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.ui.activity.AdvertisementActivity
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.activity.SplashActivity
import com.torsavio.module.business.ui.activity.WebViewActivity
import com.torsavio.module.business.ui.activity.login.LoginActivity
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.ScreenTest
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the backend stand-in in-process, the app from its launcher. Prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : ScreenTest() {

    @Before
    fun startBackend() = TestBackend.start()

    @Test
    fun launcherSignsInThroughTheBackendAndOpensHome() {
        // With no cached session, the splash finishes at once and starts LoginActivity.
        val splash = TestBackend.screen(SplashActivity::class.java).setup().get()
        show(splash)
        assertTrue(splash.isFinishing)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        val login = TestBackend.screen(LoginActivity::class.java, next).setup().get()
        show(login)
        login.findViewById<EditText>(R.id.et_phone).setText(TestBackend.PHONE)
        login.findViewById<EditText>(R.id.et_code).setText("1234")
        login.findViewById<Button>(R.id.btn_login).performClick()
        // Login counts as done only when the screen has finished and the TCP long connection is
        // up; awaitMain keeps polling the main looper until both are true.
        TestBackend.awaitMain { login.isFinishing && TcpUtil.getInstance().isConnected }

        // After sign-in, the cached user name comes from the backend, and driver uid 10001 is
        // listed in BackendServer.connected because the TCP link reached the server.
        assertEquals("张建国", SessionStateCache.instance.user.name)
        assertTrue("10001" in BackendServer.connected)
        val home = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        println("signed in as ${SessionStateCache.instance.user.name}; long connection up; /app/home opened")
        val main = TestBackend.screen(MainActivity::class.java, home).setup().get()
        // Home fills its message row asynchronously, so the test waits before printing it.
        TestBackend.awaitMain { main.findViewById<TextView>(R.id.tv_message_content).text.isNotEmpty() }
        show(main)
    }

    @Test
    fun cachedDriverSeesTheAdvertisementThenGoesHome() {
        // A cached session sends the splash to the advertisement screen instead of the login
        // screen.
        TestBackend.signIn()
        val splash = TestBackend.screen(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AdvertisementActivity::class.java.name, next.component!!.className)
        // Inside the ad screen's root view, child 0 is the skip control and child 1 is the ad
        // title.
        fun views(ad: Activity) = ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

        // The advertisement opens home with its page over it; "跳过" opens home alone.
        val ad = TestBackend.screen(AdvertisementActivity::class.java, next).setup().get()
        // The ad loads asynchronously.
        TestBackend.awaitMain { ad.ad != null }
        assertEquals("春季安全驾驶月", (views(ad).getChildAt(1) as TextView).text)
        // Tapping the ad title finishes the screen and starts two activities: home, and
        // WebViewActivity with the ad's page in r_url.
        views(ad).getChildAt(1).performClick()
        assertTrue(ad.isFinishing)
        // Drains every queued intent and keys the intents by their target class.
        val opened = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.associateBy { it.component!!.className }
        assertTrue(MainActivity::class.java.name in opened)
        assertEquals("https://m.mobility.example/ads/spring-safety", opened[WebViewActivity::class.java.name]!!.getStringExtra("r_url"))
        // The same intent is reused to build a fresh ad screen for each case.
        val skip = TestBackend.screen(AdvertisementActivity::class.java, next).setup().get()
        views(skip).getChildAt(0).performClick()
        assertTrue(skip.isFinishing && homeStarted())

        // No advertisement: home at once.
        synchronized(BackendServer) { BackendServer.state.add("ads", com.google.gson.JsonArray()) }
        val none = TestBackend.screen(AdvertisementActivity::class.java, next).setup().get()
        // With no ad, the screen finishes by itself once the load returns and goes home.
        TestBackend.awaitMain { none.isFinishing }
        assertTrue(homeStarted())
    }

    /**
     * Reads and consumes one queued intent.
     */
    private fun homeStarted() =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className == MainActivity::class.java.name

    /**
     * Walks the view tree depth first, skipping hidden subtrees and empty texts and showing an
     * EditText by its bracketed hint. The EditText branch must come before the TextView branch
     * because EditText is a subclass of TextView.
     */
    private fun show(activity: Activity) {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            when (view) {
                is EditText -> texts += "[${view.hint}]"
                is TextView -> if (view.text.isNotEmpty()) texts += view.text.toString()
                is ViewGroup -> (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
        }
        walk(activity.window.decorView)
        println("${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
    }
}
