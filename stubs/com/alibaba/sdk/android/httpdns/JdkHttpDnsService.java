/*
 * Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns): a service that resolves
 * through the JDK resolver on a background thread and caches the answers.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class JdkHttpDnsService implements HttpDnsService {
    /**
     * Entries stay until cleanHostCache removes them, whatever the DNS answer's time to live,
     * unlike the Alibaba service, whose cached results expire.
     */
    private final Map<String, String[]> cache = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public String getIpByHostAsync(String host) {
        String[] ips = getHttpDnsResultForHostAsync(host, RequestIpType.auto, null);
        return ips != null && ips.length > 0 ? ips[0] : null;
    }

    @Override
    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            if (host != null) executor.execute(() -> resolve(host, null));
        }
    }

    @Override
    public void cleanHostCache(ArrayList<String> hosts) {
        for (String host : hosts) {
            if (host != null) cache.remove(host);
        }
    }

    @Override
    public String[] getHttpDnsResultForHostAsync(String host, RequestIpType type, HttpDnsCallback callback) {
        if (host == null) return null;
        String[] ips = cache.get(host);
        if (ips == null || callback != null) executor.execute(() -> resolve(host, callback));
        return ips;
    }

    private void resolve(String host, HttpDnsCallback callback) {
        String[] ips;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) ips[i] = addresses[i].getHostAddress();
            cache.put(host, ips);
        } catch (Exception e) {
            ips = new String[0];
        }
        if (callback != null) callback.onResolved(ips);
    }
}
