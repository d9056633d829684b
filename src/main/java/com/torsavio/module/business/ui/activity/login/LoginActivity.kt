/*
 * Signs a driver in with a phone number and a code. The login button reads both fields at tap time
 * and sends them as a LoginRequest through LxHttpUtil. On success the user is stored in
 * SessionStateCache, the TCP connection is opened and the home screen replaces this one.
 * LoginCodeActivity and RegisterActivity extend this class without changing anything.
 */
package com.torsavio.module.business.ui.activity.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.toast
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.request.LoginRequest
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.R
import org.koin.android.ext.android.inject

/**
 * Sign-in with phone and code through the backend: the driver is saved, the long connection
 * opened and the home screen shown.
 */
@Route(path = "/login/mobile")
open class LoginActivity : BaseKoinActivity() {
    /**
     * Koin's inject is lazy, so the api is resolved when login first uses it.
     */
    private val api: LxApi by inject()

    override fun getLayoutId() = R.layout.activity_login

    override fun getBarTitle(): String = getString(R.string.str_login_title)

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {}

    override fun registerListener() {
        findViewById<Button>(R.id.btn_login).setOnClickListener { login() }
    }

    private fun login() {
        // Empty fields are sent as empty strings, and the backend's reply decides the outcome.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val code = findViewById<EditText>(R.id.et_code).text.toString()
        LxHttpUtil.exec(api.login(LoginRequest(phone, code)), this, true, { user ->
            SessionStateCache.instance.saveUser(user, true)
            TcpUtil.getInstance().connect()
            JumpUtil.gotoMainActivity()
            finish()
        }, { toast(it.msg ?: "") }, { toast(it.msg ?: "") })
    }
}
