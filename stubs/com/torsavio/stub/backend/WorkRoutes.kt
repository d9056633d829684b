// Stand-in for the app's backend: starting and stopping work, with what it rests on (the operating
// agreement, mixed scheduling, the health report, the safety video record).
package com.torsavio.stub.backend

import com.google.gson.JsonObject
import java.time.LocalDate

object WorkRoutes {

    fun register() {
        // The driver's agreements keyed by number; "101" is the operating agreement.
        BackendServer.route("api/driver/protocol") { call -> call.driver!!.getAsJsonObject("protocols").deepCopy() }
        BackendServer.route("api/driver/scheduling") { call -> call.driver!!.getAsJsonObject("scheduling").deepCopy() }
        // Agreeing ends the mixed-scheduling alert.
        BackendServer.route("api/driver/agreeMixedScheduling") { call ->
            call.driver!!.getAsJsonObject("scheduling").addProperty("alertState", 0)
            null
        }
        // With the health report rule on, today's report must have passed: none 102006, rejected 102007, pending 102008.
        BackendServer.route("api/driver/startWork") { call ->
            if (BackendServer.state.getAsJsonObject("healthReportRule").get("enable").asBoolean) {
                when (call.driver!!.get("healthReport").asString) {
                    "none" -> return@route call.fail(102006, "请先完成今日健康上报")
                    "rejected" -> return@route call.fail(102007, "今日健康上报未通过")
                    "pending" -> return@route call.fail(102008, "今日健康上报审核中")
                }
            }
            work(call, 1)
        }
        BackendServer.route("api/driver/stopWork") { call -> work(call, 0) }
        BackendServer.route("api/driver/healthReport") { call -> mapOf("state" to call.driver!!.get("healthReport").asString) }
        // A filed report is reviewed at once and passes.
        BackendServer.route("api/driver/healthReport/submit") { call ->
            call.driver!!.addProperty("healthReport", "passed")
            null
        }
        BackendServer.route("api/driver/videoRecord") { call ->
            call.driver!!.add("videoRecord", JsonObject().apply {
                addProperty("date", LocalDate.now().toString())
                add("progress", call.body.get("progress"))
            })
            null
        }
        BackendServer.route("api/config/tts") { BackendServer.state.getAsJsonObject("ttsConfig").deepCopy() }
    }

    /** Sets the work status and keeps where the driver was (the body's longitude, latitude and type); answers the status. */
    private fun work(call: BackendCall, status: Int): Any {
        call.driver!!.addProperty("workStatus", status)
        call.driver.add("workLocation", call.body.deepCopy())
        return mapOf("workStatus" to status)
    }
}
