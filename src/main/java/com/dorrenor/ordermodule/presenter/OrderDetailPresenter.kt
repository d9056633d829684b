package com.dorrenor.ordermodule.presenter

import androidx.lifecycle.LifecycleOwner
import com.bralevex.library.OrderApi
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.ordermodule.contract.OrderDetailView
import com.torsavio.module.basecommon.LxApi
import io.reactivex.Single

/** Loads an order's detail, track, chat badge, cancel rule and report for its screen, and cancels it. */
class OrderDetailPresenter(private val api: LxApi) {
    private val orderApi = OrderApi(api)
    private var view: OrderDetailView? = null

    fun attachView(view: OrderDetailView) {
        this.view = view
    }

    /** Failures go to the view's onError. */
    private fun <T> call(request: Single<HttpResult<T>>, onSuccess: (T) -> Unit) = LxHttpUtil.exec(request,
        view as? LifecycleOwner, onSuccess, { view?.onError(it.msg, it.errorCode) }, { view?.onError(it.msg, it.code) })

    /** The detail, then the order's cancel rule. */
    fun loadOrderDetail(orderNo: String) = call(orderApi.getOrderDetail(orderNo)) {
        view?.onOrderDetailLoaded(it)
        call(orderApi.getCancelRule(orderNo)) { rule -> view?.onCancelRuleLoaded(rule) }
    }

    fun loadTrack(orderNo: String, providerNo: String) =
        call(api.orderTrack(mapOf("orderNo" to orderNo, "providerNo" to providerNo))) { view?.onTrackLoaded(it) }

    fun loadImPreview(orderNo: String) = call(orderApi.loadImPreview(orderNo, "")) { view?.onImPreviewLoaded(it) }

    /** The trip's estimated price; once known the trip is shown. */
    fun loadEstimate(orderNo: String) = call(orderApi.getPrice(orderNo)) { view?.showTrip() }

    /** Type 0 is an ordinary cancel, counted; 1 the no-fault cancel after waiting. */
    fun cancelOrder(orderNo: String, cancelType: Int) =
        call(orderApi.cancelOrder(orderNo, cancelType)) { view?.onCancelOrderResult(it, cancelType) }

    fun checkCancel(ruleId: String) = LxHttpUtil.exec(api.checkCancel(mapOf("ruleId" to ruleId)), view as? LifecycleOwner,
        { view?.onCancelRuleCountResult(true, it, null) }, { view?.onCancelRuleCountResult(false, null, it.msg) },
        { view?.onCancelRuleCountResult(false, null, it.msg) })

    fun reportOrder(orderNo: String?) = call(api.orderReport(mapOf("orderNo" to orderNo))) { view?.onReportResult(it) }
}
