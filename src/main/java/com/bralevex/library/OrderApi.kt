package com.bralevex.library

import com.bralevex.library.location.common.entity.VenusLocation
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.SendBillRequest

/** The order calls of the driver API. */
class OrderApi(private val api: LxApi) {

    private fun at(location: VenusLocation, orderNo: String?, flag: Int) =
        mapOf("orderNo" to orderNo, "lat" to location.latitude, "lon" to location.longitude, "flag" to flag)

    private fun route(orderNo: String, kind: String, points: Any?, distance: Long = 0, viaCount: Int = 0) =
        api.uploadRoute(mapOf("orderNo" to orderNo, "kind" to kind, "points" to points, "distance" to distance, "viaCount" to viaCount))

    fun getOrder() = api.currentOrders()

    fun getOrderDetail(orderNo: String) = api.orderDetail(mapOf("orderNo" to orderNo))

    fun getCancelRule(orderNo: String) = api.cancelRule(mapOf("orderNo" to orderNo))

    fun reportArrival(location: VenusLocation, orderNo: String?, flag: Int) = api.arrive(at(location, orderNo, flag))

    fun verifyPassengerPhone(orderNo: String?, phoneTail: String) =
        api.verifyPassengerPhone(mapOf("orderNo" to orderNo, "phoneTail" to phoneTail))

    /** The pick-up with the health check: a temperature and photo, or none when the passenger declined. */
    fun pickUp(orderNo: String?, temperature: Double?, picturePath: String?) =
        api.pickUp(mapOf("orderNo" to orderNo, "temperature" to temperature, "picturePath" to picturePath))

    fun reportArriveDestination(location: VenusLocation, orderNo: String?, flag: Int) =
        api.arriveDestination(at(location, orderNo, flag))

    fun getPrice(orderNo: String) = api.price(mapOf("orderNo" to orderNo))

    fun checkPlatformPay(location: VenusLocation, orderNo: String) = api.checkPlatformPay(at(location, orderNo, 0))

    fun getPlatformPay(orderNo: String) = api.platformPay(mapOf("orderNo" to orderNo))

    fun getRelayOrder() = api.relayOrder()

    fun sendBill(request: SendBillRequest) = api.sendBill(request)

    fun cancelOrder(orderNo: String, cancelType: Int = 0) = api.cancelOrder(mapOf("orderNo" to orderNo, "cancelType" to cancelType))

    fun finishOrder(orderNo: String) = api.finishOrder(mapOf("orderNo" to orderNo))

    fun queryOrderFlag(orderNo: String) = api.orderFlag(mapOf("orderNo" to orderNo))

    fun loadImPreview(orderNo: String, toAccId: String) = api.imPreview(mapOf("orderNo" to orderNo, "toAccId" to toAccId))

    fun uploadReroute(orderNo: String, points: List<LatLon>?, totalDist: Long, viaCount: Int) =
        route(orderNo, "reroute", points, totalDist, viaCount)

    fun uploadFirstNavRoute(orderNo: String, routes: List<NavRoute>?) = route(orderNo, "delivery", routes)

    fun uploadModifyDest(orderNo: String, points: List<LatLon>?) = route(orderNo, "modifyDest", points)

    fun uploadReceptionRoute(orderNo: String, points: List<LatLon>?) = route(orderNo, "pickup", points)
}
