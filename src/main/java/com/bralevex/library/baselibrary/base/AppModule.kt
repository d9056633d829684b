package com.bralevex.library.baselibrary.base

import android.app.Application
import com.bralevex.library.FaceVerifyPresenter
import com.bralevex.library.FaceVerifyViewModel
import com.bralevex.library.HealthReportActivityViewModel
import com.bralevex.library.HttpDnsResolver
import com.bralevex.library.OrderViewModel
import com.bralevex.library.baselibrary.cache.UserCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.http.util.VenusTimeManager
import com.dorrenor.ordermodule.presenter.OrderDetailPresenter
import com.torsavio.module.basecommon.LxApi
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Koin definitions: the backend client and the view models.
 */
val appModule = module {
    single {
        OkHttpClient.Builder()
            .dns(HttpDnsResolver.getInstance())
            .addInterceptor { chain ->
                val token = UserCacheModel.getInstance().user.token
                val request = chain.request().newBuilder()
                token?.let { request.header("token", it) }
                chain.proceed(request.build()).also { response ->
                    response.headers.getDate("Date")?.let { VenusTimeManager.INSTANCE.sync(it.time) }
                }
            }
            .build()
    }
    single {
        Retrofit.Builder()
            .baseUrl(EnvConfigManager.baseUrl!!)
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
    single<LxApi> { get<Retrofit>().create(LxApi::class.java) }
    viewModel { HealthReportActivityViewModel(get()) }
    viewModel { FaceVerifyPresenter(get()) }
    viewModel { FaceVerifyViewModel(get()) }
    factory { OrderDetailPresenter(get()) }
    viewModel { OrderViewModel(get()) }
}

/** Starts Koin for the application, replacing a container left from an earlier one. */
fun initKoin(app: Application) {
    if (GlobalContext.getOrNull() != null) stopKoin()
    startKoin {
        androidContext(app)
        modules(appModule)
    }
}
