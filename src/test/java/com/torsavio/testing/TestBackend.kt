package com.torsavio.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.tts.SpeechManager
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.LoginRequest
import com.torsavio.stub.backend.BackendServer
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The backend stand-in for tests: started once per JVM, reseeded for each test.
 */
object TestBackend {
    /** The driver the seed data knows. */
    const val PHONE = "13800000001"

    fun start() {
        BackendServer.start()
        BackendServer.reset()
        speech.set(SpeechManager, null)
    }

    private val speech = SpeechManager::class.java.getDeclaredField("tts").apply { isAccessible = true }

    /** What the app spoke in this test, oldest first. */
    fun spoken(): List<String> = (speech.get(SpeechManager) as TextToSpeech?)?.let { shadowOf(it).spokenTextList } ?: emptyList()

    /** Signs the known driver in through the app's API and keeps the session, as sign-in does. */
    fun signIn(): UserEntity {
        val user = GlobalContext.get().get<LxApi>().login(LoginRequest(PHONE, "0000")).blockingGet().data!!
        SessionStateCache.instance.saveUser(user, true)
        return user
    }

    private val screens = ArrayList<ActivityController<*>>()

    /** Builds a screen that [closeScreens] destroys when the test ends. */
    fun <T : Activity> screen(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { screens += it }

    /** Takes each screen the test built, newest first, through what is left of pause, stop and destroy. */
    fun closeScreens() {
        screens.asReversed().forEach { it.close() }
        screens.clear()
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds, so that a slow machine has time. */
    fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
