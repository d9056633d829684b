package com.bralevex.library.activity.tianpeng.ui.http

import com.bralevex.library.baselibrary.http.HttpResult
import io.reactivex.Single
import retrofit2.http.POST

/** The points API. */
interface IntegralApi {
    @POST("api/integral/driverInfo")
    fun queryIntegralDriverInfo(): Single<HttpResult<IntegralDriverInfo>>
}
