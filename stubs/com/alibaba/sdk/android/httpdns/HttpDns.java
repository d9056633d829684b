/*
 * Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns): the service for an account
 * resolves hosts through the JDK resolver instead of the HTTPDNS servers.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpDns {
    private static final Map<String, HttpDnsService> services = new HashMap<>();

    /** One service per account. */
    public static synchronized HttpDnsService getService(Context context, String accountId, String secretKey) {
        HttpDnsService service = services.get(accountId);
        if (service == null) {
            service = new JdkHttpDnsService();
            services.put(accountId, service);
        }
        return service;
    }
}
