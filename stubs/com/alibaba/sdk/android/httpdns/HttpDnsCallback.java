/*
 * Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns): the answer to an asynchronous look-up.
 */
package com.alibaba.sdk.android.httpdns;

public interface HttpDnsCallback {
    void onResolved(String[] ips);
}
