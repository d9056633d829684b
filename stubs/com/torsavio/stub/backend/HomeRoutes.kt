// Stand-in for the app's backend: the home screen's data (today's orders, tools, ads, messages, the tired check, config, points).
package com.torsavio.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Every route reads the shared state on each call. Today's figures come from the driver's orders
 * whose finishTime falls on the host's local date. The tired check compares those orders' summed
 * service hours with tiredRule.hours.
 */
object HomeRoutes {

    fun register() {
        BackendServer.route("api/driver/todaySummary") { call ->
            val orders = ordersToday(call.driver!!)
            JsonObject().apply {
                addProperty("orderCount", orders.size)
                add("amount", BackendServer.toJson(orders.sumOf { it.get("amount").asBigDecimal }))
                add("time", BackendServer.toJson(hours(orders)))
            }
        }
        BackendServer.route("api/driver/billDaily") { call ->
            val orders = ordersToday(call.driver!!)
            JsonObject().apply {
                add("amount", BackendServer.toJson(orders.sumOf { it.get("amount").asBigDecimal }))
                add("orders", JsonArray().apply {
                    orders.forEach { add(JsonObject().apply { add("orderNo", it.get("orderNo")); add("amount", it.get("amount")) }) }
                })
            }
        }
        BackendServer.route("api/driver/tools") { BackendServer.state.getAsJsonArray("tools").deepCopy() }
        BackendServer.route("api/driver/ads") { JsonObject().apply { add("adList", BackendServer.state.getAsJsonArray("ads").deepCopy()) } }
        // The driver's messages, newest first.
        BackendServer.route("api/driver/messages") { call ->
            JsonObject().apply {
                add("list", JsonArray().apply { messages(call.driver!!).sortedByDescending { it.get("msgDate").asLong }.forEach { add(it.deepCopy()) } })
            }
        }
        BackendServer.route("api/driver/readMessage") { call ->
            val message = messages(call.driver!!).firstOrNull { it.get("id").asString == call.string("id") }
                ?: return@route call.fail(404, "消息不存在")
            message.addProperty("isRead", true)
            null
        }
        // Tired once today's service time reaches the rule's hours.
        BackendServer.route("api/driver/tired") { call ->
            val rule = BackendServer.state.getAsJsonObject("tiredRule")
            // Example: 4 h 30 min of service gives 4.50, which meets a rule of 4.5.
            val tired = hours(ordersToday(call.driver!!)) >= rule.get("hours").asBigDecimal
            JsonObject().apply {
                addProperty("tired", tired)
                if (tired) add("alertMessage", rule.get("message"))
            }
        }
        BackendServer.route("api/config/common") { BackendServer.state.getAsJsonObject("commonConfig").deepCopy() }
        BackendServer.route("api/app/version") { BackendServer.state.getAsJsonObject("appVersion").deepCopy() }
        BackendServer.route("api/integral/driverInfo") { call ->
            JsonObject().apply { add("pointsStoreUrl", call.driver!!.get("pointsStoreUrl")) }
        }
    }

    /** The driver's orders finished today (finishTime in milliseconds, local time). */
    private fun ordersToday(driver: JsonObject): List<JsonObject> = BackendServer.state.getAsJsonArray("orders")
        .map { it.asJsonObject }
        .filter { it.get("driverUid")?.asString == driver.get("uid").asString && it.has("finishTime") }
        .filter { Instant.ofEpochMilli(it.get("finishTime").asLong).atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now() }

    /** Service time of the orders, start to finish, in hours. */
    private fun hours(orders: List<JsonObject>): BigDecimal =
        BigDecimal(orders.sumOf { it.get("finishTime").asLong - it.get("startTime").asLong }).divide(BigDecimal(3_600_000), 2, RoundingMode.HALF_UP)

    private fun messages(driver: JsonObject): List<JsonObject> = BackendServer.state.getAsJsonArray("messages")
        .map { it.asJsonObject }.filter { it.get("driverUid").asString == driver.get("uid").asString }
}
