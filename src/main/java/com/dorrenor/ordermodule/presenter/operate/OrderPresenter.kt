/*
 * Serves the order map with texts and actions: the route line text, the start and end icons, the
 * chat screen, the passenger call and the menu. A status of 2 or lower, or none, counts as heading
 * to the pickup; anything above that counts as heading to the destination.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.bralevex.library.util.app.AppHelper
import com.dorrenor.ordermodule.ConversationActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.torsavio.module.basecommon.event.RouteLineEvent
import com.torsavio.module.basecommon.response.order.OrderDetail

/** What the order map's buttons open, and the texts it shows. */
class OrderPresenter(private val context: Context) {

    /**
     * For example, a null status becomes 0 and gives true; status 3 gives false.
     */
    private fun toPickup(status: Int?) = (status ?: 0) <= 2

    /** E.g. "距上车点 1.2公里 · 3分钟". */
    fun createRouteInfo(orderDetail: OrderDetail, event: RouteLineEvent) = context.getString(R.string.str_route_info,
        if (toPickup(orderDetail.orderStatus)) "上车点" else "目的地", event.distance / 1000.0, event.time)

    fun openMessage(activity: FragmentActivity?, orderDetail: OrderDetail?) {
        // A null activity starts nothing; a null order passes a null orderNo.
        activity?.startActivity(Intent(activity, ConversationActivity::class.java).putExtra("orderNo", orderDetail?.orderNo))
    }

    /** The route's start and end icons. */
    fun getNavImages(status: Int) = if (toPickup(status)) Pair(R.drawable.ic_nav_car, R.drawable.ic_location_passenger_point)
    else Pair(R.drawable.ic_location_passenger_point, R.drawable.ic_location_ending_point)

    /**
     * The passenger's mobile is passed as is, even when the order is null.
     */
    fun callPassenger(activity: FragmentActivity, orderDetail: OrderDetail?) = AppHelper.callPage(activity, orderDetail?.passengerMobile)

    fun showMenu(activity: FragmentActivity, orderDetail: OrderDetail?) {
        // The menu only appears when hosted by OrderOperationActivity. Item 0 goes through the
        // host's cancel rule check; item 1 goes to presenter.finishOrder.
        val host = activity as? OrderOperationActivity ?: return
        AlertDialog.Builder(activity).setItems(arrayOf("取消订单", "结束订单")) { _, which ->
            if (which == 0) host.cancelOrder() else host.presenter.finishOrder(host, orderDetail?.orderNo)
        }.show()
    }
}
