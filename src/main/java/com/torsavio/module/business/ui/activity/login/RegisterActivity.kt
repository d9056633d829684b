package com.torsavio.module.business.ui.activity.login

import com.alibaba.android.arouter.facade.annotation.Route

/** Sign-up: a driver the backend knows signs in here the same way. */
@Route(path = "/login/register")
class RegisterActivity : LoginActivity()
