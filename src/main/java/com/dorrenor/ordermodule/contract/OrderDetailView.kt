/*
 * The callbacks OrderDetailPresenter makes into its screen, one kind per request it runs.
 * onOrderDetailLoaded is followed by a cancel rule request whose result arrives in
 * onCancelRuleLoaded. Failures go to onError, except checkCancel's, which reports both outcomes
 * through onCancelRuleCountResult with its success flag.
 */
package com.dorrenor.ordermodule.contract

import com.torsavio.module.basecommon.response.order.CancelOrderResponse
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderImPreview
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse

/** The order detail screen as its presenter sees it. */
interface OrderDetailView {
    /** The trip's estimate is in: its two ends go on the map. */
    fun showTrip()

    fun onOrderDetailLoaded(data: OrderDetail)

    /**
     * cancelType is the type passed to cancelOrder, handed back unchanged.
     */
    fun onCancelOrderResult(data: CancelOrderResponse?, cancelType: Int)

    fun onTrackLoaded(data: OrderTrackResponse)

    fun onReportResult(data: OrderReportResponse?)

    fun onImPreviewLoaded(orderImPreview: OrderImPreview)

    fun onCancelRuleLoaded(cancelRule: CancelRuleResponse?)

    fun onCancelRuleCountResult(success: Boolean, data: CancelRuleCountResponse?, msg: String?)

    fun onError(msg: String?, code: Int?)
}
