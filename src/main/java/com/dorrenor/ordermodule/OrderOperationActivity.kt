/*
 * Hosts the order map fragment and turns the presenter's results into the step button, the bill
 * buttons and the prompt line for the order in service. initData builds the presenter and
 * registers with EventBus, initView adds the map fragment, and registerListener wires the buttons
 * to the presenter; onDestroy unregisters. The order shown comes from OrderOpContext.current
 * through bindOrder, which runs first in showOrderPrice and showOrderPrompt and refreshes
 * orderDetail and orderNo. Chat and cancel events for another order number are ignored.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.DialogHelper
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.dorrenor.ordermodule.contract.OrderContract
import com.dorrenor.ordermodule.fragments.OrderMapFragment
import com.dorrenor.ordermodule.presenter.operate.OrderOpContext
import com.dorrenor.ordermodule.presenter.operate.OrderOperationPresenter
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.event.ConversationMsgEvent
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.event.RouteLineEvent
import com.torsavio.module.basecommon.event.RoutePlanEvent
import com.torsavio.module.basecommon.request.SendBillRequest
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderImPreview
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get

/**
 * The order in service: the map with its navigation, the next step, the price and the bill.
 */
@Route(path = "/order/operation")
class OrderOperationActivity : BaseKoinActivity(), OrderContract.BusinessLogic {
    /**
     * Readable from outside so OrderPresenter's menu can call finishOrder; only this class assigns
     * it, in initData.
     */
    lateinit var presenter: OrderOperationPresenter
        private set
    /**
     * Set in initView, so every method that forwards to the map needs initView to have run.
     */
    private lateinit var mapFragment: OrderMapFragment
    /**
     * Starts from the launch extra and is replaced by the bound order's number in bindOrder.
     */
    private var orderNo: String? = null
    /**
     * Null until bindOrder runs, so a next-step click before the first bind hands the presenter
     * null.
     */
    private var orderDetail: OrderDetail? = null
    /**
     * Stays null until showCancelRule; cancelOrder then treats the order as not cancellable.
     */
    private var cancelRule: CancelRuleResponse? = null

    override fun getLayoutId() = R.layout.activity_order_operation

    override fun initData(savedInstanceState: Bundle?) {
        presenter = OrderOperationPresenter(get(), this)
        orderNo = intent.getStringExtra(EXTRA_ORDER_NO)
        // Registering here and unregistering in onDestroy ties the Subscribe methods below to the
        // activity's life.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        mapFragment = OrderMapFragment.create()
        // commitNow adds the fragment synchronously, so it is in place before the callback is set
        // and before any later call reaches it.
        supportFragmentManager.beginTransaction().add(R.id.fl_order_map, mapFragment).commitNow()
        // This activity is passed as the map's callback, as OrderContract.BusinessLogic.
        mapFragment.setRouteCallback(this)
    }

    override fun registerListener() {
        findViewById<View>(R.id.btn_next_step).setOnClickListener { presenter.performNextStep(orderDetail) }
        findViewById<View>(R.id.btn_send_bill).setOnClickListener { presenter.fetchPrice(orderNo) }
        // The platform pay button does nothing while orderNo is null.
        findViewById<View>(R.id.btn_platform_pay).setOnClickListener { orderNo?.let { presenter.checkPayment(it) } }
    }

    /**
     * Reloads the order this screen already holds; the new intent's own orderNo extra is not read
     * here.
     */
    override fun dealIntent(intent: Intent) = presenter.reloadOrder(orderNo ?: "", true)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request code 101 reloads; VerifyPassengerPhoneActivity returns
        // RESULT_OK once a pick-up succeeds.
        if (requestCode == 101 && resultCode == RESULT_OK) presenter.reloadOrder(orderNo ?: "", false)
    }

    override fun onDestroy() {
        // Matches the register in initData.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Once the wait at the pickup has passed what is left of the route, the order is loaded again, once. */
    override fun checkRouteLimit(maxDistance: Int, maxTime: Int): Boolean {
        presenter.reloadOrder(orderNo ?: "", false)
        // False tells the map, per BusinessLogic, to stop asking; maxDistance and maxTime are not
        // read here.
        return false
    }

    /**
     * No order filter: every route line event goes to the map fragment on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteLine(event: RouteLineEvent) = mapFragment.onRouteProgress(event.distance, event.time)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConversationMsg(event: ConversationMsgEvent) {
        // Only a message for the order shown refreshes the chat badge; passengerAccId is null
        // before the first bind.
        if (event.orderNo == orderNo) presenter.loadImPreview(orderNo, orderDetail?.passengerAccId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderCancelled(event: OrderCancelledEvent) {
        // A cancel for this order toasts, calls goOnline on the session cache, opens the main
        // screen and closes this one.
        if (event.orderNo != orderNo) return
        ToastHelper.show(getString(R.string.str_order_cancelled))
        SessionStateCache.instance.goOnline()
        JumpUtil.gotoMainActivity()
        finish()
    }

    fun cancelOrder() {
        val cancel = cancelRule?.orderCancel
        // Cancels only when the loaded rule has enable true; otherwise toasts the rule's msg, or a
        // fixed text when the rule or its msg is missing.
        if (cancel?.enable == true) presenter.cancelOrder(this, orderNo) else ToastHelper.show(cancel?.msg ?: "当前订单不可取消！")
    }

    fun showCancelRule(rule: CancelRuleResponse) {
        cancelRule = rule
    }

    /**
     * important is not read; every message is a plain toast.
     */
    fun showMessage(msg: String?, important: Boolean) = ToastHelper.show(msg)

    fun showPlatformPay(show: Boolean) {
        findViewById<View>(R.id.tv_platform_pay).visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The amount to collect is known: the bill goes out. */
    fun setDriverTotalAmount(amount: String?) =
        presenter.checkRelayOrderThenSendBill(SendBillRequest(orderNo), orderDetail, amount)

    /**
     * The default navigation is an empty RoutePlanEvent handed to the map.
     */
    fun showDefaultNav() = mapFragment.onRoutePlanEvent(RoutePlanEvent())

    /**
     * Hands the start-nav view to the map's onViewClick.
     */
    fun showDestinationNav() = mapFragment.onViewClick(findViewById(R.id.rl_start_nav))

    fun showImPreview(preview: OrderImPreview) = mapFragment.updateMessageBadge(preview)

    /**
     * Retry reloads the given order with true; exit closes the screen. A null msg shows an empty
     * message.
     */
    fun showReloadDialog(orderId: String, msg: String?) = DialogHelper.showConfirm(this, msg ?: "",
        getString(R.string.btn_retry), getString(R.string.btn_exit), { presenter.reloadOrder(orderId, true) }) { finish() }

    fun setOrderFlag(flag: Int?) {
        // Changes only an already bound detail, a null flag stored as 0; before the first bind
        // nothing happens.
        orderDetail?.flag = flag ?: 0
    }

    /**
     * oneTime is not read. The step button reads the navigate-to-destination text and stays
     * enabled, both bill buttons show, and the send-bill button takes the operation text.
     */
    fun showOrderPrice(operation: String, oneTime: Boolean) {
        bindOrder()
        showStep(getString(R.string.str_nav_to_destination), true, true)
        findViewById<TextView>(R.id.btn_send_bill).text = operation
    }

    fun showPriceDetail(price: String, detail: String) {
        // For example, price "35.0元" and detail "一口价" show as "35.0元（一口价）".
        findViewById<TextView>(R.id.tv_order_prompt).text = "$price（$detail）"
    }

    /**
     * animate is not read. text goes on the step button and flag enables it, both bill buttons are
     * hidden, and the prompt line shows the bound order's status text.
     */
    fun showOrderPrompt(text: String, flag: Boolean, animate: Boolean) {
        bindOrder()
        showStep(text, flag, false)
        findViewById<TextView>(R.id.tv_order_prompt).text = orderDetail?.orderStatusShow
    }

    fun refreshOrderView() = mapFragment.refreshMapAndView()

    /**
     * The route uploads below all use orderNo as last bound.
     */
    fun showRoute(points: List<LatLon>?, distance: Long, time: Int) = presenter.uploadReroute(orderNo, points, distance, time)

    fun reportPickupRoute(points: List<LatLon>?) = presenter.uploadReceptionRoute(orderNo, points)

    fun reportDestRoute(points: List<LatLon>?) = presenter.uploadModifyDestRoute(orderNo, points)

    fun reportDeliveryRoute(routes: List<NavRoute>) = presenter.uploadFirstNavRoute(orderNo, routes)

    /**
     * bill true shows both the send-bill and platform-pay buttons; false sets both GONE, so they
     * take no space.
     */
    private fun showStep(text: String, enabled: Boolean, bill: Boolean) {
        findViewById<TextView>(R.id.btn_next_step).apply {
            this.text = text
            isEnabled = enabled
        }
        val billVisibility = if (bill) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_send_bill).visibility = billVisibility
        findViewById<View>(R.id.btn_platform_pay).visibility = billVisibility
    }

    /** The order the presenter just showed goes to the map, and its chat badge is loaded. */
    private fun bindOrder() {
        // With no current order, nothing changes and the previously bound order stays on screen.
        val detail = OrderOpContext.instance.current ?: return
        orderDetail = detail
        // From here on, the buttons and uploads use the bound order's number, even if it differs
        // from the launching extra.
        orderNo = detail.orderNo
        mapFragment.bindOrderDetail(detail)
        presenter.loadImPreview(orderNo, detail.passengerAccId)
    }

    companion object {
        /**
         * The same key that initData reads; the other order screens use the same literal
         * "orderNo".
         */
        const val EXTRA_ORDER_NO = "orderNo"

        /** Opens the screen for an order in service. */
        fun start(context: Context, orderNo: String?) = context.startActivity(
            Intent(context, OrderOperationActivity::class.java).putExtra(EXTRA_ORDER_NO, orderNo)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }
}
