// Stand-in for the face vendor's server and the app backend's face-check API (part of the app's
// backend stand-in): biz tokens, the liveness upload and the verdict on it, the face-check state.
package com.torsavio.stub.backend

import com.google.gson.JsonObject
import java.util.UUID

object FaceRoutes {

    private fun map(name: String): JsonObject = BackendServer.state.getAsJsonObject(name)
        ?: JsonObject().also { BackendServer.state.add(name, it) }

    fun register() {
        // The liveness SDK uploads its result for a biz token; the latest upload is kept per biz token.
        BackendServer.route("api/face/liveness/upload", open = true) { call ->
            val bizToken = call.string("bizToken") ?: return@route call.fail(400, "缺少bizToken")
            map("faceLiveness").add(bizToken, call.body)
            null
        }
        // A new biz token for the signed-in driver; state.faceTokens maps it to the driver's uid.
        BackendServer.route("api/face/token") { call ->
            val bizToken = UUID.randomUUID().toString()
            map("faceTokens").add(bizToken, call.driver!!.get("uid"))
            mapOf("bizToken" to bizToken)
        }
        // Passed when the upload for the driver's biz token ended with 1000 (liveness finished);
        // a pass records the check and the consent given for it.
        BackendServer.route("api/face/verify") { call ->
            val bizToken = call.string("bizToken")
            if (bizToken == null || map("faceTokens").get(bizToken) != call.driver!!.get("uid")) {
                return@route call.fail(4101, "人脸核验凭证无效")
            }
            val upload = map("faceLiveness").getAsJsonObject(bizToken)
            val passed = upload?.get("code")?.asInt == 1000 && upload.get("bizToken")?.asString == bizToken
            if (passed) {
                call.driver.getAsJsonObject("faceCheck").apply {
                    addProperty("needVerify", false)
                    addProperty("faceAuthorized", true)
                }
            }
            mapOf("passed" to passed)
        }
        // The driver's face-check state: inPenalty (msg says why), needVerify, faceAuthorized.
        BackendServer.route("api/face/check") { call -> call.driver!!.getAsJsonObject("faceCheck").deepCopy() }
    }
}
