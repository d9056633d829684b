package com.bralevex.library.activity.tianpeng.ui.http

import org.koin.core.context.GlobalContext
import retrofit2.Retrofit

/** The points API on the app's backend client. */
object IntegralApiManager {
    val integralApi: IntegralApi by lazy { GlobalContext.get().get<Retrofit>().create(IntegralApi::class.java) }

    fun getInstance() = this
}
