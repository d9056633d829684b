// Stand-in for the app's backend: the diagnostic log upload.
package com.torsavio.stub.backend

import com.google.gson.JsonArray

object LogRoutes {

    fun register() {
        // The body's entries are appended to state.logs.
        BackendServer.route("api/log/upload") { call ->
            val logs = BackendServer.state.getAsJsonArray("logs") ?: JsonArray().also { BackendServer.state.add("logs", it) }
            call.body.getAsJsonArray("entries")?.let { logs.addAll(it) }
            null
        }
    }
}
