package com.torsavio.module.business.ui.activity.login

import com.alibaba.android.arouter.facade.annotation.Route

/** Sign-in by code: the same screen as phone sign-in. */
@Route(path = "/login/code")
class LoginCodeActivity : LoginActivity()
