// Stand-in for the face vendor's server (part of the app's backend stand-in): the liveness upload.
package com.torsavio.stub.backend

import com.google.gson.JsonObject

object FaceRoutes {

    fun register() {
        // The liveness SDK uploads its result for a biz token; the latest upload is kept per biz token.
        BackendServer.route("api/face/liveness/upload", open = true) { call ->
            val bizToken = call.string("bizToken") ?: return@route call.fail(400, "缺少bizToken")
            val uploads = BackendServer.state.getAsJsonObject("faceLiveness")
                ?: JsonObject().also { BackendServer.state.add("faceLiveness", it) }
            uploads.add(bizToken, call.body)
            null
        }
    }
}
