/*
 * Builds the location frame as nested maps: type "location", and a data map with the user id,
 * order number and status, and the fix's coordinates.
 */
package com.torsavio.module.basecommon.tcp

import android.content.Context
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.torsavio.module.basecommon.response.order.OrderEntity

/** The long connection's location frame of a driver in service. */
object NettyMessageBuilder {

    /**
     * A null user puts a null uid into the data map.
     */
    fun build(context: Context, order: OrderEntity, user: UserEntity?, location: VenusLocation) = mapOf(
        "type" to "location",
        "data" to mapOf(
            "uid" to user?.uid, "orderNo" to order.orderNo, "orderStatus" to order.orderStatus,
            "latitude" to location.latitude, "longitude" to location.longitude
        )
    )
}
