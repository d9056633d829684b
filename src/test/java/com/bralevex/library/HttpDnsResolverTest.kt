/*
 * Robolectric tests of HttpDnsResolver as the dns of the Koin-held OkHttpClient, and of its
 * pre-resolution of configured hosts. A look-up counts as answered by HttpDNS when the "OkHttpDns"
 * tag logged a line starting "hostname:<host>,"; without one the system resolver answered.
 * awaitResolved must follow the call that queued its host.
 */
package com.bralevex.library

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.RequestIpType
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpDnsResolverTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = HttpDnsResolver.getInstance()
    private val service = HttpDns.getService(context, "YOUR_ACCOUNT_ID", "YOUR_SECRET_KEY")

    @Test
    fun theClientResolvesThroughHttpDnsAndFallsBackToTheSystem() {
        // The client must hold this very singleton, not merely an equal resolver.
        assertSame(resolver, GlobalContext.get().get<OkHttpClient>().dns)
        // The app pre-resolved the settings' hosts at start (base, web and file URLs and the TCP host).
        awaitResolved("127.0.0.1")
        assertEquals("127.0.0.1", resolver.lookup("127.0.0.1").single().hostAddress)
        assertTrue(answeredByHttpDns("127.0.0.1"))

        assertEquals("127.0.0.2", resolver.lookup("127.0.0.2").single().hostAddress)
        assertFalse(answeredByHttpDns("127.0.0.2"))
    }

    @Test
    fun aStoredHostUrlIsTheBaseHostAndPreResolveTakesItAgain() {
        // initHttpDns takes host_url from the "sp_util" preferences as the base host, so localhost
        // must reach the HttpDNS cache.
        storeHostUrl("http://localhost:18080/")
        resolver.initHttpDns()
        awaitResolved("localhost")

        // A changed host_url is picked up by preResolveHosts alone, without initHttpDns, and the
        // new host is then answered by HttpDNS.
        storeHostUrl("http://127.0.0.3:18080/")
        resolver.preResolveHosts()
        awaitResolved("127.0.0.3")
        resolver.lookup("127.0.0.3")
        assertTrue(answeredByHttpDns("127.0.0.3"))
    }

    /**
     * commit writes synchronously, so the resolver's next read sees the new URL.
     */
    private fun storeHostUrl(url: String) =
        context.getSharedPreferences("sp_util", Context.MODE_PRIVATE).edit().putString("host_url", url).commit()

    private fun answeredByHttpDns(host: String) =
        ShadowLog.getLogsForTag("OkHttpDns").any { it.msg.startsWith("hostname:$host,") }

    /** Waits for the look-ups queued so far, then asks the cache without resolving anything new. */
    private fun awaitResolved(host: String) {
        val done = CountDownLatch(1)
        service.getHttpDnsResultForHostAsync("127.0.0.9", RequestIpType.auto) { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNotNull(service.getIpByHostAsync(host))
    }
}
