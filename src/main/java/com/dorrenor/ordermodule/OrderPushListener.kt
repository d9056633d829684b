/*
 * Handles order pushes delivered through TcpUtil, by event name. "orderDispatch" opens the
 * operation screen for the pushed order number, from the foreground activity when there is one and
 * from the application context otherwise. Any other name found in the events map is parsed by Gson
 * into the mapped class and posted on EventBus. Unknown names are dropped.
 */
package com.dorrenor.ordermodule

import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torsavio.module.basecommon.entity.UpdatePassengerPhoneEntity
import com.torsavio.module.basecommon.event.ConversationMsgEvent
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.event.RelayOrderEvent
import com.torsavio.module.basecommon.event.RelayOrderUpdateEvent
import com.torsavio.module.basecommon.event.RoutePlanEvent
import com.torsavio.module.basecommon.tcp.TcpUtil
import org.greenrobot.eventbus.EventBus

/** The backend's order pushes: a dispatched order opens its screen, the others go out as EventBus events. */
object OrderPushListener : TcpUtil.PushListener {
    /**
     * One Gson instance is reused for every push.
     */
    private val gson = Gson()
    /**
     * A new push type needs its name and class here, and a subscriber that takes that class.
     */
    private val events = mapOf(
        "relayOrder" to RelayOrderEvent::class.java,
        "relayOrderUpdate" to RelayOrderUpdateEvent::class.java,
        "passengerPhone" to UpdatePassengerPhoneEntity::class.java,
        "routePlan" to RoutePlanEvent::class.java,
        "orderCancelled" to OrderCancelledEvent::class.java,
        "conversationMsg" to ConversationMsgEvent::class.java
    )

    override fun onPush(event: String, data: JsonObject) {
        if (event == "orderDispatch") {
            // With the application context, start adds FLAG_ACTIVITY_NEW_TASK, which starting an
            // activity from outside an activity requires. A missing orderNo is passed as null.
            OrderOperationActivity.start(ActivityLifecycleManager.foregroundActivity ?: BaseApplication.getAppContext(),
                data.get("orderNo")?.asString)
        } else {
            events[event]?.let { EventBus.getDefault().post(gson.fromJson(data, it)) }
        }
    }
}
