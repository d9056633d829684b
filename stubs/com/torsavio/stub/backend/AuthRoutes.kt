// Stand-in for the app's backend: sign-in.
package com.torsavio.stub.backend

import java.util.UUID

object AuthRoutes {

    fun register() {
        // The known driver gets a new session token; the verification code is not checked.
        BackendServer.route("api/auth/login", open = true) { call ->
            val driver = BackendServer.drivers().map { it.asJsonObject }
                .firstOrNull { it.get("phone")?.asString == call.string("phone") }
                ?: return@route call.fail(1001, "该手机号未注册")
            driver.addProperty("token", UUID.randomUUID().toString())
            BackendServer.profile(driver).apply { add("token", driver.get("token")) }
        }
    }
}
