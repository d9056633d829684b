// Stand-in for the app's backend: the person module's data (the driver's child order types, the order heat map).
package com.torsavio.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

object PersonRoutes {
    /** A heat cell's side in degrees, and how many cells on each side of the centre's cell are answered. */
    private const val CELL = 0.01
    private const val REACH = 3

    fun register() {
        BackendServer.route("api/driver/childOrders") { call -> childOrders(call.driver!!) }
        // Nothing changes if one change is to a type that cannot be changed; a changed type counts as configured.
        BackendServer.route("api/driver/updateChildOrders") { call ->
            val kept = call.driver!!.getAsJsonArray("childOrders").map { it.asJsonObject }
            val shown = childOrders(call.driver).map { it.asJsonObject }
            val changes = (call.body.getAsJsonArray("orders") ?: JsonArray()).map { sent ->
                val type = sent.asJsonObject.get("orderType")?.asString
                val index = kept.indexOfFirst { it.get("orderType").asString == type }
                if (index < 0) return@route call.fail(404, "订单类型不存在")
                index to (sent.asJsonObject.get("enable")?.asBoolean == true)
            }.filter { (index, enable) -> kept[index].get("enable").asBoolean != enable }
            changes.firstOrNull { (index, _) -> !shown[index].get("modifiable").asBoolean }?.let { (index, _) ->
                return@route call.fail(403, "${kept[index].get("orderTypeShow").asString}不支持修改")
            }
            changes.forEach { (index, enable) ->
                kept[index].addProperty("enable", enable)
                kept[index].addProperty("configModified", true)
            }
            childOrders(call.driver)
        }
        BackendServer.route("api/map/heat") { call -> heat(call.body.get("lat").asDouble, call.body.get("lon").asDouble) }
    }

    /** A type whose filter type is off shows filterEnable false and cannot be changed. */
    private fun childOrders(driver: JsonObject) = JsonArray().apply {
        val kept = driver.getAsJsonArray("childOrders").map { it.asJsonObject }
        kept.forEach { order ->
            val filter = kept.firstOrNull { it.get("orderType").asString == order.get("filterOrderType")?.asString }
            val filterOn = filter?.get("enable")?.asBoolean ?: true
            add(order.deepCopy().apply {
                addProperty("filterEnable", filterOn)
                filter?.let { addProperty("filterOrderTypeShow", it.get("orderTypeShow").asString) }
                addProperty("modifiable", get("modifiable").asBoolean && filterOn)
            })
        }
    }

    /** The square cells near the point that hold demand points; the heat level is the count, at most 4. */
    private fun heat(lat: Double, lon: Double): JsonObject {
        val centre = cell(lat, lon)
        val counts = LinkedHashMap<Pair<Int, Int>, Int>()
        BackendServer.state.getAsJsonArray("heatPoints").forEach {
            val c = cell(it.asJsonArray[0].asDouble, it.asJsonArray[1].asDouble)
            if (abs(c.first - centre.first) <= REACH && abs(c.second - centre.second) <= REACH) counts.merge(c, 1, Int::plus)
        }
        return JsonObject().apply {
            add("area", JsonArray().apply {
                counts.forEach { (c, count) ->
                    add(JsonObject().apply {
                        addProperty("vertex", listOf(0 to 0, 0 to 1, 1 to 1, 1 to 0).joinToString("#") { (i, j) ->
                            String.format(Locale.US, "%.4f,%.4f", (c.second + j) * CELL, (c.first + i) * CELL)
                        })
                        addProperty("demandCount", count)
                        addProperty("heatLv", minOf(count, 4))
                    })
                }
            })
        }
    }

    private fun cell(lat: Double, lon: Double) = floor(lat / CELL).toInt() to floor(lon / CELL).toInt()
}
