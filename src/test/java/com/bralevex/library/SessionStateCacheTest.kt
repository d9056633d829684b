/*
 * Exercises SessionStateCache, the shared singleton holding the signed-in user, work status,
 * current order and cached configuration, against TestBackend. Each test starts the backend and
 * clears the session first, because the one instance carries over between tests. Values are
 * checked at three levels: the in-memory field, the copy SPUtil stored, and the backend's JSON
 * state. Asynchronous answers are awaited on the main thread through TestBackend.awaitMain, or by
 * polling for up to five seconds.
 */
package com.bralevex.library

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.cache.UserCacheModel
import com.bralevex.library.baselibrary.entity.CommonConfig
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.util.storage.SPUtil
import com.google.gson.Gson
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.torsavio.stub.backend.BackendServer
import com.torsavio.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStateCacheTest {
    /**
     * A single shared instance, so clearSession in setUp is what keeps tests apart.
     */
    private val cache = SessionStateCache.instance

    @Before
    fun setUp() {
        TestBackend.start()
        cache.clearSession()
    }

    @Test
    fun userAndWorkStatusGoThroughTheUserCache() {
        assertFalse(cache.isLogin)
        TestBackend.signIn()
        assertTrue(cache.isLogin)
        // The plate number comes from the user that TestBackend.signIn saves.
        assertEquals("沪A12345", cache.user.carNo)

        val order = OrderEntity().apply { orderNo = "A1" }
        // startOrder also moves UserCacheModel's work status to ON_SERVICE, so the two caches stay
        // in step.
        cache.startOrder(order)
        assertEquals(UserEntity.WorkStatus.ON_SERVICE, UserCacheModel.getInstance().workStatus)
        // Marking the status unknown keeps the order; only goOnline drops it, as the last
        // assertion shows.
        cache.markWorkStatusUnknownPassive()
        assertSame(order, cache.getOrder())
        cache.goOnline()
        assertEquals(UserEntity.WorkStatus.ONLINE, cache.workStatus)
        assertNull(cache.getOrder())
    }

    @Test
    fun storedStateIsReadFromMemoryFirstThenFromStorage() {
        // Nothing in memory: each read comes from storage and is not kept.
        SPUtil.saveObject("bill_config", BillConfig())
        // With no BillConfig in memory, each get deserializes storage again, so two reads give two
        // different objects.
        val first = cache.getBillConfig()
        assertNotNull(first)
        assertNotSame(first, cache.getBillConfig())
        val config = BillConfig()
        // After a set, get returns that same instance from memory.
        cache.setBillConfig(config)
        assertSame(config, cache.getBillConfig())

        val scheduling = SchedulingEntity().apply { alertState = 1 }
        // setScheduling writes through to storage under "mixed_scheduling", which SPUtil reads
        // back.
        cache.setScheduling(scheduling)
        assertSame(scheduling, cache.getScheduling())
        assertEquals(1, SPUtil.getObject("mixed_scheduling", SchedulingEntity::class.java)!!.alertState)

        // clearSession left an empty message in memory; changes to it are what later reads see.
        cache.message.pushMessageCount = 2
        // A pushMessageCount of 2 makes hasNew true.
        assertTrue(cache.message.hasNew())
        // Storage still holds 0, so changing the field touched memory only.
        assertEquals(0, SPUtil.getObject("new_message", com.torsavio.module.basecommon.entity.NewMessageEntity::class.java)!!.pushMessageCount)
    }

    @Test
    fun maskedNameKeepsTheLastCharacters() {
        // The test expects names of up to three characters to keep their last character and longer
        // ones their last two, with at most two stars: "abcde" gives "**de", not "***de".
        assertEquals("*b", maskedNameOf("ab"))
        assertEquals("**国", maskedNameOf("张建国"))
        assertEquals("**cd", maskedNameOf("abcd"))
        assertEquals("**de", maskedNameOf("abcde"))
    }

    @Test
    fun videoCheckAsksTheObjectStorageThatTheCommonConfigNames() {
        TestBackend.signIn()
        assertEquals("security_video/B1/310100/1.mp4", cache.getSecurityVideoPath())
        // Keys in the backend's "storage" object stand for stored files; adding or removing one
        // decides what checkVideoExists finds.
        val objects = BackendServer.state.getAsJsonObject("storage")

        // Both storage choices are checked the same way, with the key prefixed "pro-store/" each
        // time.
        for (tencent in listOf(false, true)) {
            CommonCacheModel.getInstance().commonConfig = CommonConfig().apply { isUseTencentCloud = tencent }
            objects.remove("pro-store/" + cache.getSecurityVideoPath())
            checkVideo(false)
            objects.addProperty("pro-store/" + cache.getSecurityVideoPath(), "")
            checkVideo(true)
        }
    }

    @Test
    fun healthReportRuleIsAskedOnceThenAnsweredFromTheCache() {
        TestBackend.signIn()
        val api = GlobalContext.get().get<LxApi>()
        // An owner already RESUMED, so a request bound to its lifecycle runs to completion.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        var enabled = 0
        var disabled = 0
        // Null means no answer is cached, so the next check asks the backend.
        cache.healthReportEnabled = null
        cache.checkHealthReportRule(api, owner, { enabled++ }, { disabled++ })
        TestBackend.awaitMain { enabled == 1 }
        assertEquals(true, cache.healthReportEnabled)

        // The backend's rule changes, but the cached answer stands.
        BackendServer.state.getAsJsonObject("healthReportRule").addProperty("enable", false)
        cache.checkHealthReportRule(api, owner, { enabled++ }, { disabled++ })
        // A cached true calls the enabled callback at once, with no wait and no request.
        assertEquals(2, enabled)
        cache.healthReportEnabled = false
        cache.checkHealthReportRule(api, owner, { enabled++ }, { disabled++ })
        // A cached false likewise calls the disabled callback directly.
        assertEquals(1, disabled)
        // A first answer that the rule is off goes to the not-enabled callback.
        cache.healthReportEnabled = null
        cache.checkHealthReportRule(api, owner, { enabled++ }, { disabled++ })
        TestBackend.awaitMain { disabled == 2 }
        assertEquals(2, enabled)
    }

    private fun maskedNameOf(name: String): String {
        // A minimal UserEntity parsed from JSON with only a name and a token is enough for
        // maskedName.
        cache.saveUser(Gson().fromJson("{\"name\":\"$name\",\"token\":\"t\"}", UserEntity::class.java), false)
        return cache.maskedName
    }

    private fun checkVideo(expected: Boolean) {
        cache.checkVideoExists()
        // hasVideo is set asynchronously, so the test thread polls every 10 ms until it matches or
        // five seconds pass.
        val deadline = System.currentTimeMillis() + 5000
        while (cache.hasVideo != expected && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(expected, cache.hasVideo)
    }
}
