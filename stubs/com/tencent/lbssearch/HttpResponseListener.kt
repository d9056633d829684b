// Stand-in for the Tencent location search SDK: the answer to a search request.
package com.tencent.lbssearch

interface HttpResponseListener<T> {
    fun onSuccess(statusCode: Int, obj: T?)

    fun onFailure(statusCode: Int, msg: String?, t: Throwable?)
}
