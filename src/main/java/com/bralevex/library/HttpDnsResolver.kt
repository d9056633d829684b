/*
 * Resolves host names for OkHttp through an HttpDns service and falls back to the system resolver
 * when the service gives no IP. Callers share one instance from getInstance. initHttpDns must run
 * before lookup or preResolveHosts can use the service, because until then the service field is
 * null and every call on it is skipped. Both setup methods build the same four-host list, made
 * from the stored or configured base URL plus the web, file and TCP endpoints, each reduced to its
 * bare host before it is handed to the service.
 */
package com.bralevex.library

import android.text.TextUtils
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsCallback
import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.alibaba.sdk.android.httpdns.RequestIpType
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.storage.SPUtil
import okhttp3.Dns
import java.net.InetAddress
import java.util.regex.Pattern

class HttpDnsResolver private constructor() :
    Dns {
    private var httpDnsService: HttpDnsService? = null

    /**
     * Calls two static methods on InetAddress, looked up by reflection. If the first one throws,
     * the second is never tried, and any failure is only logged.
     */
    private fun clearDnsCache(host: String) {
        try {
            InetAddress::class.java.getMethod("clearDnsCache", String::class.java).invoke(null, host)
            InetAddress::class.java.getMethod("clearCache", String::class.java).invoke(null, host)
        } catch (e: Exception) {
            LogUtil.e("host----> ${e.message}")
        }
    }

    // helper to extract host from either full URL or plain host
    private fun extractHost(input: String): String? {
        val regex = "^(https?:\\/\\/)?([^:/]*)(:\\d+)?(\\/.*)?$"
        val matcher = Pattern.compile(regex).matcher(input)
        return if (matcher.find()) {
            matcher.group(2)
        } else {
            input
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Runs on every lookup, so even the Dns.SYSTEM fallback path starts without a cached JVM
        // entry for this host, provided the reflective calls succeed.
        clearDnsCache(hostname)
        // A null result, which also happens when initHttpDns has not run, sends the lookup to
        // Dns.SYSTEM.
        val ipAddress = httpDnsService?.getIpByHostAsync(hostname)
        if (ipAddress != null) {
            // 将IP地址转换为 InetAddress 对象
            val inetAddressList = InetAddress.getAllByName(ipAddress).toList()
            LogUtil.e("OkHttpDns", "hostname:$hostname,ip:$inetAddressList")
            return inetAddressList
        } else {
            return Dns.SYSTEM.lookup(hostname)
        }

    }

    fun initHttpDns() {
        httpDnsService = HttpDns.getService(
            BaseApplication.getAppContext(),
            /**
            阿里云提供的accountID，在阿里云账号管理中查看
             */
            "YOUR_ACCOUNT_ID",
            "YOUR_SECRET_KEY"
        )
        // A non-empty value stored under "host_url" takes precedence over the configured base URL.
        val baseUrl =
            if (!TextUtils.isEmpty(SPUtil.getString("host_url"))) SPUtil.getString("host_url") else EnvConfigManager.baseUrl

        //预解析hosts列表
        val domainsToResolve =
            arrayListOf(
                extractHost(baseUrl!!),
                extractHost(EnvConfigManager.webUrl),
                extractHost(EnvConfigManager.fileUrl),
                extractHost(EnvConfigManager.tcpHost)
            )
        domainsToResolve.forEach { LogUtil.e("host----> $it") }
        httpDnsService?.setPreResolveHosts(domainsToResolve)
    }

    /*
    预先解析控制域名
     */
    fun preResolveHosts() {
        val baseUrl =
            if (!TextUtils.isEmpty(SPUtil.getString("host_url"))) SPUtil.getString("host_url") else EnvConfigManager.baseUrl
        //预解析hosts列表
        val domainsToResolve =
            arrayListOf(
                extractHost(baseUrl!!),
                extractHost(EnvConfigManager.webUrl),
                extractHost(EnvConfigManager.fileUrl),
                extractHost(EnvConfigManager.tcpHost)
            )
        // Drops the service's cached results and the JVM entry for the base host, then queues the
        // hosts again. The two async requests that follow pass empty callbacks, so their only
        // effect is to refill the service's cache for the base and TCP hosts.
        httpDnsService?.cleanHostCache(domainsToResolve)
        clearDnsCache(extractHost(baseUrl)!!)
        httpDnsService?.setPreResolveHosts(domainsToResolve)

        //异步解析恳求
        httpDnsService?.getHttpDnsResultForHostAsync(
            extractHost(baseUrl),
            RequestIpType.auto,
            HttpDnsCallback { })

        //异步解析tcp恳求
        httpDnsService?.getHttpDnsResultForHostAsync(
            extractHost(EnvConfigManager.tcpHost),
            RequestIpType.auto,
            HttpDnsCallback { })
    }

    companion object {
        @Volatile
        private var instance: HttpDnsResolver? = null

        fun getInstance(): HttpDnsResolver {
            if (instance == null) {
                synchronized(HttpDnsResolver::class.java) {
                    if (instance == null) {
                        instance = HttpDnsResolver()
                    }
                }
            }
            return instance!!
        }
    }
}
