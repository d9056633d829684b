/*
 * Drives the order-operation screen by sending order requests through OrderApi with
 * LxHttpUtil.exec and routing each outcome back to the activity, SessionStateCache, speech and
 * TCP. A common path runs performNextStep, then a report call, then reloadOrder, then showOrder.
 * showOrder caches the order, asks OrderOpContext for a handler by status, and renders either a
 * price or a prompt. Billing runs checkRelayOrderThenSendBill, then sendBill, then
 * CompleteActivity. Shared state lives in SessionStateCache.instance (order, location, user) and
 * in RelayOrderViewControl.instance.relayFlag, and several public methods return early when
 * activity is null.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import android.location.Location
import android.text.TextUtils
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.SendBillRequest
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.isValid
import com.torsavio.module.basecommon.service.OrderServiceHelper
import com.torsavio.module.basecommon.tcp.NettyMessageBuilder
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.dorrenor.ordermodule.CompleteActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.VerifyPassengerPhoneActivity
import com.dorrenor.widget.toast.ToastHelper
import com.bralevex.library.SessionStateCache
import com.bralevex.library.LocationHelper
import com.bralevex.library.OrderApi
import com.bralevex.library.OrderTracker
import com.bralevex.library.DialogHelper
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import com.torsavio.module.basecommon.log.LogEntry
import com.bralevex.library.recoder.AudioRecorderManager
import io.reactivex.Single

/**
 * The activity is nullable and many callbacks dereference it with !!, so a null activity throws
 * inside those callbacks; mOrderOpContext defaults to the shared OrderOpContext.instance.
 */
class OrderOperationPresenter(
    lxApi: LxApi,
    private val activity: OrderOperationActivity?,
    private val mOrderOpContext: OrderOpContext = OrderOpContext.instance
) {
    /**
     * Every request in this presenter is built from this one OrderApi wrapped around the injected
     * LxApi.
     */
    private var orderApi = OrderApi(lxApi)

    /**
     * Called only from showOrder for statuses up to 2. A null orderId throws before any request is
     * made, and both failure callbacks are empty, so a failed load shows nothing.
     */
    private fun loadCancelRule(orderId: String?) {
        LxHttpUtil.exec(
            orderApi.getCancelRule(orderId!!), activity,
            { response: CancelRuleResponse? -> activity!!.showCancelRule(response!!) }, {}, {})
    }

    private fun logError(message: String) {
        LogServer.instance.log(LogEntry("OrderOperationPresenter", message), true)
    }

    /**
     * Copies the required fields into a fresh OrderEntity and starts it in the session cache. If
     * any of orderNo, startAddr, endAddr or orderStatus is null, the !! throws before startOrder
     * runs, so the cache is left as it was and only the serialized detail is logged.
     */
    private fun cacheOrder(orderDetail: OrderDetail) {
        val orderEntity = OrderEntity()
        try {
            orderEntity.orderNo = orderDetail.orderNo!!
            orderEntity.distance = orderDetail.distance
            orderEntity.startAddr = orderDetail.startAddr!!
            orderEntity.endAddr = orderDetail.endAddr!!
            orderEntity.orderStatus = orderDetail.orderStatus!!
            SessionStateCache.instance.startOrder(orderEntity)
        } catch (e: Exception) {
            logError("缓存订单异常订单数据：${Gson().toJson(orderDetail)}")
        }
    }

    /**
     * When no location is cached, the request is skipped and only an error message is shown. On
     * success the status is pushed over TCP first, then the order is reloaded, tracker code 3 is
     * reported and a speech barrier is set for the navigation scene.
     */
    private fun reportArriveDestination(orderDetail: OrderDetail, flag: Int) {
        val location = SessionStateCache.instance.location ?: run {
            activity!!.showMessage(activity.getString(R.string.str_location_error), true)
            return
        }
        val request = orderApi.reportArriveDestination(location, orderDetail.orderNo, flag)
        LxHttpUtil.exec(request, activity, true, {
            sendOrderStatusTcp(activity!!.applicationContext)
            reloadOrderById(orderDetail.orderNo)
            OrderTracker.report(orderDetail, 3)
            SpeechManager.setBarrierForScene(Scene.Navigation)
        }, { activity!!.showMessage(it.msg, true) }, {
            handleOrderError(orderDetail, it, activity!!.getString(R.string.trip_hint2))
        })
    }

    private fun reloadOrderById(orderId: String?) {
        orderId?.let { reloadOrder(it, false) }
    }

    /**
     * Silently does nothing when either the cached order or the location is missing. Before the
     * message is built, orderStatus is set to 4 on the object returned by getOrder, so the
     * outgoing message carries 4 whatever the order held before.
     */
    private fun sendOrderStatusTcp(context: Context) {
        val sessionStateCache = SessionStateCache.instance
        val order = sessionStateCache.getOrder()
        val user = sessionStateCache.user
        val location = sessionStateCache.location
        if (order == null || location == null) return
        order.orderStatus = 4
        val entity = NettyMessageBuilder.build(context, order, user, location)
        TcpUtil.getInstance().send(entity, null)
    }

    /**
     * On success the server time is stored under ARRIVE_START before the reload, so the value is
     * already saved when the order view refreshes.
     */
    private fun reportArrival(orderDetail: OrderDetail, flag: Int) {
        val location = SessionStateCache.instance.location ?: run {
            activity!!.showMessage(activity.getString(R.string.str_location_error), false)
            return
        }
        val request = orderApi.reportArrival(location, orderDetail.orderNo, flag)
        LxHttpUtil.exec(request, activity, true, {
            SPUtil.putLong("ARRIVE_START", VenusTimeManager.INSTANCE.serverTime)
            reloadOrderById(orderDetail.orderNo)
            OrderTracker.report(orderDetail, 1)
        }, { activity!!.showMessage(it.msg, true) }, {
            handleOrderError(orderDetail, it, activity!!.getString(R.string.trip_hint1))
        })
    }

    /**
     * Error code 1000019 opens a confirm dialog. Confirming sets flag to 1 and reruns
     * performNextStep, which passes that flag into reportArrival or reportArriveDestination;
     * cancelling redraws the current detail through showOrder. Any other code only shows its
     * message.
     */
    private fun handleOrderError(orderDetail: OrderDetail, error: VenusApiException, hint: String) {
        if (error.code != null && error.code == 1000019) {
            DialogHelper.showConfirm(activity!!, hint, activity.getString(R.string.confirm),
                activity.getString(R.string.cancel), {
                    orderDetail.flag = 1
                    performNextStep(orderDetail)
                }) { showOrder(orderDetail) }
        } else {
            activity!!.showMessage(error.msg, true)
        }
    }

    private fun resetTimer() {
        // Restarts the location timeout check with 10000 on every order reload.
        LocationHelper.get().checkLocationTimeout(10000)
    }

    /**
     * Fires two independent requests with no ordering between them. The check triggers a reload on
     * success, while the payment query only adjusts the pay view.
     */
    private fun checkPlatformPay(orderNo: String) {
        val location = SessionStateCache.instance.location ?: run {
            activity!!.showMessage(activity.getString(R.string.str_location_error), false)
            return
        }
        val request = orderApi.checkPlatformPay(location, orderNo)
        LxHttpUtil.exec(request, activity, true, { reloadOrderById(orderNo) },
            { activity!!.showMessage(it.msg, true) },
            { activity!!.showMessage(it.msg, true) })

        val payRequest = orderApi.getPlatformPay(orderNo)
        LxHttpUtil.exec(payRequest, activity, {
            if (it?.amount == null || it.planTotalAmount == null) return@exec
            // The flag passed is true when the paid amount is below the planned total, for example
            // amount 30 against planTotalAmount 45 gives true. If either value is null, the return
            // above it means showPlatformPay is not called.
            activity!!.showPlatformPay(it.amount!! < it.planTotalAmount!!)
        }, {}, {})
    }

    /**
     * relayOrderNo is written into the request before it is sent, so the server sees the relay
     * number or null, as chosen by checkRelayOrderThenSendBill.
     */
    private fun sendBill(
            requestBean: SendBillRequest, orderDetail: OrderDetail?,
            driverTotalAmount: String?, relayOrderNo: String?) {
        UmengUtil.stat(R.string.umeng_click_rev_money)
        requestBean.relayOrderNo = relayOrderNo
        val request = orderApi.sendBill(requestBean)
        LxHttpUtil.exec(request, activity, true, {
            SessionStateCache.instance.markWorkStatusUnknownInitiative()
            try {
                var voiceStr = activity!!.getString(R.string.send_bill)
                // The default send_bill phrase is replaced by the amount phrase only when advance
                // is present and converts to 0.
                if (orderDetail?.advance != null && orderDetail.advance != null && orderDetail.advance!!.toInt() == 0) {
                    voiceStr = activity.getString(R.string.str_bill_were_sent_to_passengers, driverTotalAmount)
                }
                SpeechManager.speak(voiceStr, Scene.Application, 30)
                // The toast shows only when a relay order number exists and relayFlag is not
                // already set; the relay order then counts as announced.
                if (!TextUtils.isEmpty(relayOrderNo) && !RelayOrderViewControl.instance.relayFlag) {
                    ToastHelper.show("接力单接单成功，请关注后续行程")
                    RelayOrderViewControl.instance.relayFlag = true
                }
                // Launches the completion screen before removing the order from OrderServiceHelper
                // and finishing. Any exception in this block skips the remaining steps but still
                // finishes the activity in the catch.
                CompleteActivity.launch(activity, requestBean.orderNo, relayOrderNo)
                orderDetail?.let {
                    OrderServiceHelper.instance.removeOrder(it.orderNo!!)
                }
                activity?.finish()
            } catch (e: Exception) {
                activity?.finish()
            }
        }, { activity!!.showMessage(it.msg, true) }, { activity!!.showMessage(it.msg, true) })
    }

    /**
     * Requires an activity, a non-empty order number and a cached order. The upload result is only
     * logged, and failures are ignored.
     */
    fun uploadReroute(orderNo: String?, list: List<LatLon>?, totalDist: Long, viaCount: Int) {
        if (activity !== null) {
            if (TextUtils.isEmpty(orderNo)) return
            SessionStateCache.instance.getOrder() ?: return
            val request = orderApi.uploadReroute(orderNo!!, list, totalDist, viaCount)
            LxHttpUtil.exec(request, activity, false, {
                LogUtil.d("OrderOperationPresenter", "uploadRerouteDidRoute success")
            }, {}, {})
        }
    }

    // 取消订单
    fun cancelOrder(activity: ComponentActivity?, orderNo: String?) {
        // The activity parameter shadows the presenter's property. A null orderNo throws here, and
        // on success the driver goes back online and the recorder keyed by this order number is
        // stopped before returning to the main screen.
        val request = orderApi.cancelOrder(orderNo!!)
        LxHttpUtil.exec(request, activity, {
            SessionStateCache.instance.goOnline()
            AudioRecorderManager.getInstance().stopRecorder(orderNo)
            JumpUtil.gotoMainActivity()
        }, {
            ToastHelper.showWithType(it.msg, 3)
        }, {
            ToastHelper.showWithType(it.msg, 3)
        })
    }

    /**
     * A null price result is ignored, so the shown amount keeps its previous value.
     */
    fun fetchPrice(orderNo: String?) {
        LogUtil.i("OrderOperationPresenter", "getPrice")
        if (activity !== null) {
            if (TextUtils.isEmpty(orderNo)) return
            val request = orderApi.getPrice(orderNo!!)
            LxHttpUtil.exec(request, activity, {
                if (it !== null) {
                    activity!!.setDriverTotalAmount(it.driverTotalAmount)
                }
            }, {}, {})
        }
    }

    /**
     * 先请求是否存在接力订单，如果有则带上接力单号发送账单，没有则直接发送账单
     * @param requestBean SendBillRequest
     * @param orderDetail OrderDetail?
     * @param driverTotalAmount String?
     */
    fun checkRelayOrderThenSendBill(requestBean: SendBillRequest, orderDetail: OrderDetail?, driverTotalAmount: String?) {
        // Each of the three outcomes calls sendBill exactly once, so a failed relay lookup never
        // blocks billing; it only drops the relay number.
        val request = orderApi.getRelayOrder()
        LxHttpUtil.exec(request,activity,{
            if(it==null){
                this.sendBill(requestBean,orderDetail,driverTotalAmount,null)
            }else{
                var orderNo = it.orderNo
                // The relay phrase is spoken only while relayFlag is unset; the matching toast in
                // sendBill later sets the flag.
                if (!RelayOrderViewControl.instance.relayFlag) {
                    SpeechManager.speak("接力单接单成功，请关注后续行程", Scene.Application, 30)
                }
                this.sendBill(requestBean,orderDetail,driverTotalAmount,orderNo)
            }
        },{
            this.sendBill(requestBean,orderDetail,driverTotalAmount,null)
        },{
            this.sendBill(requestBean,orderDetail,driverTotalAmount,null)
        })
    }


    /**
     * Follows the same guards and log-only handling as uploadReroute, but for the first navigation
     * route list.
     */
    fun uploadFirstNavRoute(orderNo: String?, list: List<NavRoute>?) {
        if (activity !== null) {
            if (TextUtils.isEmpty(orderNo)) return
            SessionStateCache.instance.getOrder() ?: return
            val request = orderApi.uploadFirstNavRoute(orderNo!!, list)
            LxHttpUtil.exec(request, activity, false, {
                LogUtil.d("OrderOperationPresenter", "uploadFirstNavRoute success")
            }, {}, {})
        }
    }

    /**
     * Public entry point to the two platform-pay requests.
     */
    fun checkPayment(orderNo: String) {
        checkPlatformPay(orderNo)
    }

    fun performNextStep(orderDetail: OrderDetail?) {
        if (activity === null) {
            logError("执行下一步操作失败，activity is null")
            return
        }
        // A null status or an empty orderStatusShow is treated as bad data: it is logged, and the
        // default navigation is shown instead of a step.
        if (orderDetail?.orderStatus === null || TextUtils.isEmpty(orderDetail.orderStatusShow)) {
            logError("执行下一步操作失败，订单数据异常：${Gson().toJson(orderDetail)}")
            activity.showDefaultNav()
        } else {
            // Status 2 opens phone verification with request code 101, status 1 reports arrival,
            // status 3 reports arrival at the destination, status 4 only switches to destination
            // navigation, and any other status falls back to the default navigation.
            when (orderDetail.orderStatus!!) {
                2 -> {
                    OrderTracker.report(orderDetail, 2)
                    VerifyPassengerPhoneActivity.launch(activity, orderDetail.orderBelongTime, orderDetail.passengerName, orderDetail.orderNo, 101)
                    UmengUtil.stat(R.string.umeng_slide_passenger_pick)
                }
                1 -> {
                    reportArrival(orderDetail, orderDetail.flag)
                    UmengUtil.stat(R.string.umeng_slide_passenger_arrival)
                }
                3 -> {
                    reportArriveDestination(orderDetail, orderDetail.flag)
                    UmengUtil.stat(R.string.umeng_slide_passenger_destination)
                }
                4 -> {
                    activity.showDestinationNav()
                    UmengUtil.stat(R.string.umeng_slide_passenger_destination_nav)
                }
                else -> activity.showDefaultNav()
            }
        }
    }

    fun loadImPreview(orderId: String?, toAccId: String?) {
        // An empty toAccId returns quietly, while a null orderId with a non-empty toAccId throws
        // at the !!.
        if (TextUtils.isEmpty(toAccId)) return
        val request = orderApi.loadImPreview(orderId!!, toAccId!!)
        LxHttpUtil.exec(request, activity, true, {
            activity!!.showImPreview(it!!)
        }, {}, {})
    }


    /**
     * The success callback is empty, so this only reports failures through a type-3 toast.
     */
    fun finishOrder(activity: ComponentActivity?, orderNo: String?) {
        val request = orderApi.finishOrder(orderNo!!)
        LxHttpUtil.exec(request, activity, {}, {
            ToastHelper.showWithType(it.msg, 3)
        }, {
            ToastHelper.showWithType(it.msg, 3)
        })
    }

    /**
     * Follows the same guards and log-only handling as uploadReroute, using the modified
     * destination list.
     */
    fun uploadModifyDestRoute(orderId: String?, list: List<LatLon>?) {
        if (activity !== null) {
            if (TextUtils.isEmpty(orderId)) return
            SessionStateCache.instance.getOrder() ?: return
            val request = orderApi.uploadModifyDest(orderId!!, list)
            LxHttpUtil.exec(request, activity, false, {
                LogUtil.d("OrderOperationPresenter", "uploadModifyDestNavRoute success")
            }, {}, {})
        }
    }

    fun reloadOrder(orderId: String, showDialog: Boolean) {
        if (activity == null) return
        if (TextUtils.isEmpty(orderId)) {
            ToastHelper.show(activity.getString(R.string.str_order_info_error_and_finish))
            activity.finish()
            return
        }
        val order = SessionStateCache.instance.getOrder()
        // Prefers the cached order number when it is non-empty and differs. For example, orderId
        // "A" with cached "B" loads detail for "B", while an empty cache number keeps "A".
        val orderNo = order?.orderNo ?: ""
        // 本地缓存的订单号优先
        var finalOrderId = orderId
        if (!TextUtils.isEmpty(orderNo) && orderNo != orderId)
            finalOrderId = orderNo

        resetTimer()
        // Without a cached order, the current order is fetched from the server first. Otherwise
        // the cached one is wrapped in a code-200 HttpResult so both cases pass through the same
        // flatMap.
        val preExecutor: Single<HttpResult<OrderEntity>> = if (SessionStateCache.instance.getOrder() == null) {
            orderApi.getOrder()
        } else {
            Single.just(HttpResult(200, "", SessionStateCache.instance.getOrder()))
        }
        val request = preExecutor.flatMap { orderEntityWrapper: HttpResult<OrderEntity> ->
            if (orderEntityWrapper.data != null) {
                SessionStateCache.instance.startOrder(orderEntityWrapper.data!!)
            }
            // If the cache is still empty after that step, the activity finishes and Single.never
            // is returned, so none of the exec callbacks below ever run.
            if (SessionStateCache.instance.getOrder() == null) {
                activity.finish()
                Single.never<HttpResult<OrderDetail>>()
            } else {
                orderApi.getOrderDetail(finalOrderId)
            }
        }
        LxHttpUtil.exec(request, activity, true, {
            if (it != null) {
                showOrder(it)
            }
        }, {
            // With showDialog true, the user gets a reload dialog for the resolved id; otherwise
            // only a message is shown.
            if (showDialog) {
                activity.showReloadDialog(finalOrderId, it.msg)
            } else {
                activity.showMessage(it.msg, true)
            }
        }, {
            if (showDialog) {
                activity.showReloadDialog(finalOrderId, it.msg)
            } else {
                activity.showMessage(it.msg, true)
            }
        })
    }

    /**
     * Uses the same cached-number preference as reloadOrder but does nothing when no order is
     * cached. Both failure paths pass null to setOrderFlag, so the activity sees a failure the
     * same way as an empty flag.
     */
    fun queryOrderFlag(orderId: String) {
        if (activity !== null) {
            if (TextUtils.isEmpty(orderId)) return
            if (SessionStateCache.instance.getOrder() == null) return

            val order = SessionStateCache.instance.getOrder()
            val orderNo = order?.orderNo ?: ""
            var finalOrderId = orderId
            if (!TextUtils.isEmpty(orderNo) && orderNo != orderId) {
                finalOrderId = orderNo
            }

            val request = orderApi.queryOrderFlag(finalOrderId)
            LxHttpUtil.exec(request, activity, false, {
                activity.setOrderFlag(it)
            }, {
                activity.setOrderFlag(null)
            }, {
                activity.setOrderFlag(null)
            })
        }
    }

    /**
     * Follows the same guards and log-only handling as uploadReroute, using the reception route
     * list.
     */
    fun uploadReceptionRoute(orderNo: String?, list: List<LatLon>?) {
        if (activity !== null) {
            if (TextUtils.isEmpty(orderNo)) return
            SessionStateCache.instance.getOrder() ?: return
            val request = orderApi.uploadReceptionRoute(orderNo!!, list)
            LxHttpUtil.exec(request, activity, false, {
                LogUtil.d("OrderOperationPresenter", "uploadReceptionNavRoute success")
            }, {}, {})
        }
    }

    /**
     * Passes each outcome to the matching optional callback without touching the session cache; a
     * null callback drops that outcome.
     */
    fun fetchCurrentOrder(onSuccess: ((OrderEntity) -> Unit)?, onError: ((VenusHttpError) -> Unit)?,
                          onException: ((VenusApiException) -> Unit)?) {
        val request = orderApi.getOrder()
        LxHttpUtil.exec(request, activity, false, {
            if (onSuccess != null) {
                onSuccess(it)
            }
        }, {
            if (onError != null) {
                onError(it)
            }
        }, {
            if (onException != null) {
                onException(it)
            }
        })
    }

    fun showOrder(orderDetail: OrderDetail) {
        // Without an activity, or with an invalid detail, the driver is sent to the main screen,
        // through an exit dialog when a foreground activity exists.
        if (activity == null || !orderDetail.isValid()) {
            val context = ActivityLifecycleManager.foregroundActivity
            if (context != null) {
                val tip = context.getString(R.string.str_order_info_error_and_finish)
                val btn = context.getString(R.string.btn_exit)
                DialogHelper.showExit(context, tip, btn) { JumpUtil.gotoMainActivity() }
            } else {
                JumpUtil.gotoMainActivity()
            }
        } else {
            cacheOrder(orderDetail) //缓存订单
            val status = orderDetail.orderStatus
            if (status === null) {
                logError("订单数据异常：${Gson().toJson(orderDetail)}")
                return
            }
            // A status with no registered handler stops here, after the order has already been
            // cached.
            val handler = mOrderOpContext.getHandler(activity.applicationContext, status) ?: return
            val result = handler.handle(orderDetail)
            // A type-1 result shows the price view using the handler's operation, together with
            // the optional price pair; any other type shows the optional prompt.
            if (result.type == 1) {
                activity.showOrderPrice((handler as OrderStatusOperation).operation, orderDetail.isOneTimePrice)
                result.pair()?.let {
                    activity.showPriceDetail(it.first(), it.second())
                }
            } else {
                result.prompt()?.let {
                    activity.showOrderPrompt(it.text(), it.flag(), false)
                }
            }
            // Status 2 both refreshes the view and loads the cancel rule, status 1 only loads the
            // rule, and status 8 does neither.
            if (status in 2..7) {
                activity.refreshOrderView()
            }
            if (status <= 2) {
                loadCancelRule(orderDetail.orderNo)
            }
        }
    }

    companion object {
        /**
         * Takes longitude before latitude but reorders the values into the latitude-first form
         * that Location.distanceBetween expects. The float result in meters is widened to Double.
         */
        fun distanceMeters(aLng: Double, aLat: Double, bLng: Double, bLat: Double): Double {
            val results = FloatArray(1)
            Location.distanceBetween(aLat, aLng, bLat, bLng, results)
            return (results[0]).toDouble()
        }
    }

}
