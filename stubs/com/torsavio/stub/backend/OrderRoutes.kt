// Stand-in for the app's backend: orders, their dispatch to drivers and the in-service steps.
package com.torsavio.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Orders live in state.orders. Status: 0 waiting for a driver, 1 going to the pickup, 2 waiting
 * there, 3 in trip, 4 at the destination, 5 billed, 6 paid, 7 paid by the platform, 9 cancelled.
 */
object OrderRoutes {
    private val shows = mapOf(0 to "待派单", 1 to "去接乘客", 2 to "等待乘客上车", 3 to "行程中", 4 to "待收款",
        5 to "待支付", 6 to "已完成", 7 to "平台代付", 9 to "已取消")

    /** Arriving farther than this from the point needs the driver's confirmation (flag 1). */
    private const val ARRIVE_METERS = 500

    private fun orders() = BackendServer.state.getAsJsonArray("orders").map { it.asJsonObject }

    private fun JsonObject.str(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private val JsonObject.status get() = get("orderStatus").asInt

    private fun mine(uid: String) = orders().filter { it.str("driverUid") == uid }

    /** The driver's order in service; a relay order waits behind it. */
    private fun current(uid: String) = mine(uid).firstOrNull { it.get("relay") == null && it.status in listOf(1, 2, 3, 4, 7) }

    private fun order(call: BackendCall) = mine(call.driver!!.str("uid")!!).firstOrNull { it.str("orderNo") == call.string("orderNo") }

    /** Moves the order on from status [from] unless [check] answers a failure. */
    private fun step(call: BackendCall, from: List<Int>, to: (Int) -> Int, check: (JsonObject) -> Any? = { null }): Any? {
        val order = order(call) ?: return call.fail(1000010, "订单不存在")
        if (order.status !in from) return call.fail(1000020, "订单状态已变更")
        check(order)?.let { return it }
        order.addProperty("orderStatus", to(order.status))
        return null
    }

    /** Metres (on a plane, near enough here) from the call's lat/lon to the order's point; flag 1 means the driver confirmed being there. */
    private fun far(call: BackendCall, order: JsonObject, end: String, msg: String): Any? {
        val lat = call.body.get("lat")?.asDouble ?: return call.fail(1000018, "缺少位置")
        val dLat = (order.str(end + "Lat")!!.toDouble() - lat) * 111320
        val dLon = (order.str(end + "Lon")!!.toDouble() - call.body.get("lon").asDouble) * 111320 * cos(Math.toRadians(lat))
        return if (sqrt(dLat * dLat + dLon * dLon) > ARRIVE_METERS && call.body.get("flag")?.asInt != 1) call.fail(1000019, msg) else null
    }

    private fun setWork(call: BackendCall, status: Int) = call.driver!!.addProperty("workStatus", status)

    fun register() {
        BackendServer.route("api/order/current") { call ->
            current(call.driver!!.str("uid")!!)?.let { o ->
                JsonObject().apply { listOf("orderNo", "orderStatus", "startAddr", "endAddr", "predictDistance").forEach { add(it, o.get(it)) } }
            }
        }
        BackendServer.route("api/order/detail") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            order.deepCopy().apply {
                addProperty("orderStatusShow", shows[status])
                remove("messages")
                remove("routes")
            }
        }
        BackendServer.route("api/order/cancelRule") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            BackendServer.state.getAsJsonObject("cancelRule").deepCopy().apply {
                if (order.status > 2) add("orderCancel", JsonObject().apply {
                    addProperty("enable", false)
                    addProperty("msg", "乘客已上车，订单不可取消")
                })
            }
        }
        BackendServer.route("api/order/arrive") { call ->
            step(call, listOf(1), { 2 }) { order ->
                far(call, order, "start", "距离上车点较远") ?: run {
                    order.addProperty("driverArriveTime", System.currentTimeMillis().toString())
                    null
                }
            }
        }
        BackendServer.route("api/order/verifyPhone") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            val tail = call.string("phoneTail") ?: ""
            if (tail.length == 4 && order.str("passengerMobile")?.endsWith(tail) == true) null
            else call.fail(1000040, "手机尾号不正确")
        }
        // The health check: a temperature and photo, or none when the passenger declined it.
        BackendServer.route("api/order/pickUp") { call ->
            step(call, listOf(2), { 3 }) { order ->
                order.add("healthCheck", call.body.deepCopy().apply { remove("orderNo") })
                order.addProperty("startTime", System.currentTimeMillis())
                null
            }
        }
        BackendServer.route("api/order/arriveDestination") { call ->
            step(call, listOf(3), { 4 }) { order -> far(call, order, "end", "距离目的地较远") }
        }
        BackendServer.route("api/order/price") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            JsonObject().apply { add("driverTotalAmount", order.get("driverTotalAmount")) }
        }
        BackendServer.route("api/order/checkPlatformPay") { call -> step(call, listOf(4), { 7 }) }
        // The platform pays up to its limit.
        BackendServer.route("api/order/platformPay") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            val total = order.str("driverTotalAmount")!!.toBigDecimal()
            JsonObject().apply {
                addProperty("amount", total.min(BackendServer.state.get("platformPayLimit").asBigDecimal))
                addProperty("planTotalAmount", total)
            }
        }
        BackendServer.route("api/order/relay") { call ->
            mine(call.driver!!.str("uid")!!).firstOrNull { it.get("relay") != null && it.status == 1 }?.let {
                JsonObject().apply { add("orderNo", it.get("orderNo")) }
            }
        }
        // A bill ends the service, the day's figures count it; the relay order named with it becomes the order in service.
        BackendServer.route("api/order/sendBill") { call ->
            step(call, listOf(4, 7), { if (it == 7) 6 else 5 }) { order ->
                order.addProperty("finishTime", System.currentTimeMillis())
                order.add("amount", order.get("driverTotalAmount"))
                val relay = mine(call.driver!!.str("uid")!!).firstOrNull { it.str("orderNo") == call.string("relayOrderNo") }
                relay?.remove("relay")
                setWork(call, if (relay == null) 1 else 2)
                null
            }
        }
        BackendServer.route("api/order/cancel") { call ->
            step(call, listOf(0, 1, 2), { 9 }) { order ->
                order.add("cancelType", call.body.get("cancelType"))
                setWork(call, 1)
                null
            } ?: JsonObject().apply {
                addProperty("status", 1)
                addProperty("msg", "取消成功")
            }
        }
        BackendServer.route("api/order/finish") { call -> step(call, listOf(5, 7), { 6 }) }
        BackendServer.route("api/order/flag") { call -> order(call)?.get("flag")?.asInt ?: 0 }
        // Routes the app planned, by kind: pickup, delivery, modifyDest, reroute.
        BackendServer.route("api/order/route") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            val routes = order.getAsJsonObject("routes") ?: JsonObject().also { order.add("routes", it) }
            routes.add(call.string("kind"), call.body)
            null
        }
        BackendServer.route("api/order/imPreview") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            JsonObject().apply {
                addProperty("isShow", order.status in 1..4)
                addProperty("unReadCount", messages(order).count { it.str("from") == "passenger" && it.get("read") == null })
            }
        }
        // Reading the chat marks it read.
        BackendServer.route("api/order/messages") { call ->
            val order = order(call) ?: return@route call.fail(1000010, "订单不存在")
            JsonArray().apply { messages(order).forEach { add(it.deepCopy()); it.addProperty("read", true) } }
        }
    }

    private fun messages(order: JsonObject) = order.getAsJsonArray("messages")?.map { it.asJsonObject }.orEmpty()

    /**
     * Gives a waiting order to a connected driver who is online, pushed as "orderDispatch", or to one in
     * service as a relay order, pushed as "relayOrder". False when no driver can take it.
     */
    fun dispatch(orderNo: String): Boolean = synchronized(BackendServer) {
        val order = orders().firstOrNull { it.str("orderNo") == orderNo && it.status == 0 } ?: return false
        val driver = BackendServer.drivers().map { it.asJsonObject }
            .firstOrNull { it.str("uid") in BackendServer.connected && it.get("workStatus")?.asInt in listOf(1, 2) } ?: return false
        val uid = driver.str("uid")!!
        val relay = current(uid) != null
        order.addProperty("driverUid", uid)
        order.addProperty("orderStatus", 1)
        if (relay) {
            order.addProperty("relay", true)
            BackendServer.push(uid, "relayOrder", JsonObject().apply { add("orderNo", order.get("orderNo")); add("startAddr", order.get("startAddr")) })
        } else {
            driver.addProperty("workStatus", 2)
            BackendServer.push(uid, "orderDispatch", JsonObject().apply { add("orderNo", order.get("orderNo")) })
        }
    }
}
