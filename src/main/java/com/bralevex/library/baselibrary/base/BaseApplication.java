package com.bralevex.library.baselibrary.base;

import android.app.Application;
import android.content.Context;

import com.bralevex.library.HttpDnsResolver;
import com.bralevex.library.Router;
import com.bralevex.library.SessionStateCache;
import com.bralevex.library.baselibrary.config.EnvConfigManager;
import com.bralevex.library.baselibrary.event.TokenExpiredEvent;
import com.bralevex.library.baselibrary.utils.JumpUtil;
import com.bralevex.library.util.app.ActivityLifecycleManager;
import com.dorrenor.ordermodule.OrderPushListener;
import com.torsavio.module.basecommon.tcp.TcpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's Application: settings, the activity tracker, Koin, the router and the network, in that
 * order; a driver who signed in before also gets the long connection.
 */
public class BaseApplication extends Application {

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        EnvConfigManager.INSTANCE.load();
        ActivityLifecycleManager.INSTANCE.init(this);
        AppModuleKt.initKoin(this);
        Router.Companion.init(this);
        HttpDnsResolver.Companion.getInstance().initHttpDns();
        TcpUtil.getInstance().removePushListener(OrderPushListener.INSTANCE);
        TcpUtil.getInstance().addPushListener(OrderPushListener.INSTANCE);
        if (SessionStateCache.getInstance().isLogin()) {
            TcpUtil.getInstance().connect();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    /** The session can't go on: it is cleared, the long connection closed and sign-in opened. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenExpired(TokenExpiredEvent event) {
        SessionStateCache.getInstance().clearSession();
        TcpUtil.getInstance().disconnect();
        JumpUtil.INSTANCE.gotoPath("/login/mobile", null, null, null);
    }
}
