package com.bralevex.library.baselibrary.http

/**
 * The backend's answer envelope; code 200 is success.
 */
class HttpResult<T>(var code: Int?, var msg: String?, var data: T?) {
    val isSuccess: Boolean
        get() = code == 200
}
