/*
 * Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns): the resolving service.
 */
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {

    /** The cached IP of the host, or null; a miss starts resolving it in the background. */
    String getIpByHostAsync(String host);

    /** Resolves the hosts in the background so that later look-ups find them cached. */
    void setPreResolveHosts(ArrayList<String> hosts);

    void cleanHostCache(ArrayList<String> hosts);

    /** The cached IPs of the host, or null; the callback gets the IPs once resolved. */
    String[] getHttpDnsResultForHostAsync(String host, RequestIpType type, HttpDnsCallback callback);
}
