/*
 * Routes the launch by sign-in state. dealIntent sends a signed-in driver to
 * AdvertisementActivity, which leads on to the home screen, and anyone else to the "/login/mobile"
 * route. Apart from the layout, the screen's other setup hooks are empty.
 */
package com.torsavio.module.business.ui.activity

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.business.R

/**
 * The launcher: a signed-in driver goes to the advertisement, then home; anyone else to sign-in.
 */
@Route(path = "/app/splash")
class SplashActivity : BaseKoinActivity() {

    override fun getLayoutId() = R.layout.activity_splash

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {}

    override fun registerListener() {}

    override fun dealIntent(intent: Intent) {
        // Sign-in state is read from SessionStateCache as it stands now; nothing waits on a
        // network check.
        if (SessionStateCache.instance.isLogin) startActivity(Intent(this, AdvertisementActivity::class.java)) else JumpUtil.gotoPath("/login/mobile")
        // finish runs on both branches, so going back from the next screen does not return to the
        // launcher.
        finish()
    }
}
