/*
 * Shows one order's details with a map. The order number comes from the launching intent, and the
 * presenter loads the order. onOrderDetailLoaded then fills the text views and, by order status,
 * either computes a driving route, draws a recorded track, or frames the start and end points. Map
 * drawing depends on the map having loaded: work asked for earlier waits in pendingActions and is
 * replayed in order from the map-loaded callback. Presenter callbacks (track, IM preview, cancel
 * rule, cancel counts, cancel result, report) update the views or open other screens, and EventBus
 * events reload the track or close the cancel dialog. Cancelling passes through the status label,
 * the loaded cancel rule, a remaining-count check and a confirm dialog before the presenter is
 * asked to cancel.
 */
package com.dorrenor.ordermodule

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torsavio.library.map.base.BaseMapControl
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.TripInfo
import com.torsavio.library.map.listeners.CalculateRouteCallback
import com.torsavio.library.map.listeners.OnMapLoadedCallback
import com.torsavio.module.basecommon.base.BaseMvpKoinActivity
import com.torsavio.module.basecommon.event.ConversationMsgEvent
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.extens.formatAmount
import com.torsavio.module.basecommon.extens.formatDistance
import com.torsavio.module.basecommon.extens.getRecordPath
import com.torsavio.module.basecommon.extens.toColor
import com.torsavio.module.basecommon.extens.validateOrder
import com.torsavio.module.basecommon.lifecycle.MapViewLifeCycle
import com.torsavio.module.basecommon.response.order.CancelOrderResponse
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderImPreview
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse
import com.torsavio.module.basecommon.tasks.ChannelInitHelper
import com.dorrenor.ordermodule.contract.OrderDetailView
import com.dorrenor.ordermodule.presenter.OrderDetailPresenter
import com.dorrenor.ordermodule.presenter.operate.OrderOperationPresenter
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl
import com.dorrenor.ordermodule.ui.UpdateCancelReasonActivity
import com.dorrenor.widget.dialog.BottomDialog
import com.dorrenor.widget.dialog.TitleMsgDialog
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.dorrenor.widget.tag.TagView
import com.dorrenor.widget.toast.ToastHelper
import com.dorrenor.widget.viewgroup.ReBoundFrameLayout
import com.bralevex.arch.mvp.CreatePresenter
import com.bralevex.library.DialogHelper
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.click
import com.bralevex.library.formatDate
import com.bralevex.library.formatTime
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.order.report.entity.ReportListItemBean
import com.bralevex.library.recoder.AudioRecorderManager
import com.bralevex.library.tencent.TtMapController
import com.bralevex.library.toast
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.AppHelper
import com.bralevex.library.util.base.ClipboardUtil
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.base.StringUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.abs
import kotlin.math.max

@Route(path = "/order/detail")
@CreatePresenter(presenter = OrderDetailPresenter::class)
class OrderDetailActivity : BaseMvpKoinActivity<OrderDetailView,OrderDetailPresenter>(),OrderDetailView{

    companion object{
    }

    /**
     * Last order given to onOrderDetailLoaded; it stays null until then, so before the first load
     * the onResume track reload, the phone tap and the report seed have nothing to use.
     */
    private var orderDetail:OrderDetail? = null
    /**
     * Shared by every retry of calculateRoute; onCalculateRouteFail compares it before
     * incrementing it.
     */
    private var routeRetryCount = 0
    /**
     * Built on the first call to showCancelConfirmDialog and reused after that, so its confirm
     * listener is the one attached at that first build.
     */
    private var cancelDialog: SkioAlertDialog? = null

    /**
     * Puts the remaining day and week cancel counts into red HTML font tags and asks for
     * confirmation. Confirming resolves the order number, falling back to the session's current
     * order, and calls cancelOrder with type 0, which onCancelOrderResult later sends to the
     * cancel-reason screen.
     */
    private fun showCancelConfirmDialog(dayCancelNum:Int,weekCancelNum:Int) {
        val todayCancelTimesRemainStr = "<font color=red>$dayCancelNum</font>"
        val weekCancelTimesRemainStr = "<font color=red>$weekCancelNum</font>"
        val messageStr = getString(R.string.str_today) + "剩余取消机会:${todayCancelTimesRemainStr}次<br/>" + getString(R.string.str_this_week) + "剩余取消机会:${weekCancelTimesRemainStr}次<br/>确认取消吗？"
        if (cancelDialog == null) {
            cancelDialog =
                SkioAlertDialog.Builder(this).setMessage(messageStr)
                    .setMessageColor(ContextCompat.getColor(this, R.color.dialog_gray))
                    .setPositiveText(getString(R.string.str_btn_confirm))
                    .setNegativeText(getString(R.string.str_btn_cancel_think))
                    .setPositiveClickListener(object : SkioAlertDialog.OnButtonClickListener {
                        override fun onClick(
                            type: String,
                            dialog: SkioAlertDialog?
                        ) {
                            SpeechManager.setBarrierForScene(Scene.Navigation)
                            validateOrder(orderNo ?: SessionStateCache.instance.getOrder()?.orderNo, {
                                presenter?.cancelOrder(it, 0)
                            }, {
                                // In validateOrder's second callback the dialog closes and a
                                // no-network toast replaces the cancel request.
                                cancelDialog?.dismiss()
                                toast(getString(R.string.str_no_network))
                            })
                        }
                    }).setCancelable(false).build()
        } else {
            // Reuse path: only the text changes; the dialog and its listener stay as first built.
            cancelDialog?.setMessage(messageStr)
        }
        cancelDialog?.show()
    }

    /**
     * Filled from the ORDER_NO_EXTRA string extra by the injection call that onCreate makes before
     * super.onCreate.
     */
    @JvmField
    @Autowired(name = "ORDER_NO_EXTRA")
    var orderNo: String? = null

    private var operateDialog: BottomDialog? = null

    override fun getMenuText() = "更多"

    override fun getBarTitle() = getString(R.string.str_travel_detail)

    /**
     * The toolbar menu opens the bottom sheet with support, report and copy actions.
     */
    override fun getMenuListener() = {showOperateDialog()}

    override fun getNavigationIcon() = R.drawable.ic_white_back

    override fun getNavigationListener() = {closeActivity()}

    override fun getLayoutId() = R.layout.activity_order_detail

    /**
     * A null or empty order number shows a toast and finishes the screen.
     */
    override fun dealIntent(intent: Intent) {
        if (TextUtils.isEmpty(orderNo)) {
            ToastHelper.showToast(getString(R.string.str_order_id_empty_error))
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Needed by the two Subscribe handlers below; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        // Starts the load chain; the presenter answers through onOrderDetailLoaded.
        orderNo?.let {
            presenter?.loadOrderDetail(it)
        }
    }

    /**
     * Set only when onCancelRuleLoaded receives a rule with enable 1; while it is null, tapping
     * the status label does nothing.
     */
    private var cancelRule:CancelRuleResponse? = null
    /**
     * Set to true by the map-loaded callback; the drawing paths check it and queue their work
     * while it is false.
     */
    private var mapLoaded = false
    private var mapControl:BaseMapControl? = null
    /**
     * Overwritten by every showRoute call, including the queued replay.
     */
    private var routePoints: List<LatLon>? = null
    /**
     * Shared instance that onResume binds to this activity each time the screen resumes.
     */
    private val relayOrderViewControl = RelayOrderViewControl.instance

    /**
     * Creates the map controller on the mapView frame and registers the load callback before
     * initMapView. It then ties the map to the activity lifecycle, sizes the rebound layout and
     * wires the message entry points.
     */
    override fun initView() {
        presenter?.attachView(getMvpView())
        mapControl = TtMapController(this,findViewById<FrameLayout>(R.id.mapView))
        mapControl?.registerMapLoadedCallback(object :OnMapLoadedCallback{
            override fun onMapLoaded() {
                mapLoaded = true
                // Replays the drawing queued while the map was loading, in the order it was
                // offered.
                runPendingActions()
            }
        })
        mapControl?.initMapView()
        lifecycle.addObserver(MapViewLifeCycle(mapControl))
        adjustReboundHeight()
        findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            Intent(this@OrderDetailActivity, ConversationActivity::class.java).apply {
                putExtra("orderNo", orderNo)
            }.also { startActivity(it) }
        }
        // Only in the test environment does tapping the phone number also open the conversation
        // screen.
        if (SessionStateCache.instance.isTestEnvironment) {
            findViewById<TextView>(R.id.tv_phone_num).setOnClickListener {
                Intent(this@OrderDetailActivity, ConversationActivity::class.java).apply {
                    putExtra("orderNo", orderNo)
                }.also { startActivity(it) }
            }
        }
    }

    // 地图加载完成前暂存的操作，加载完成后依次执行
    private val pendingActions: Queue<() -> Unit> = LinkedBlockingQueue()
    /**
     * Drains the queue from its head. By this point mapLoaded is true, so replayed showRoute and
     * startRoute calls draw instead of queuing themselves again.
     */
    private fun runPendingActions() {
        while (!pendingActions.isEmpty()) {
            pendingActions.remove()()
        }
    }

    /**
     * On every global layout pass, sets the rebound layout's content height to its measured height
     * minus the divider's y position. For example, a 1200 px layout with the divider at y 400 gets
     * 800.
     */
    private fun adjustReboundHeight() {
        val flReboundLayout = findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)
        flReboundLayout.getViewTreeObserver().addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)?.setContentHeight(
                    findViewById<ReBoundFrameLayout>(
                        R.id.mReboundLayout
                    ).measuredHeight - findViewById<View>(R.id.divider).y
                )
            }
        })
    }

    /**
     * Adds start and end markers and returns the taller icon's height, e.g. 30 and 40 give 40. If
     * either bitmap fails to decode or there is no map controller, it adds no marker and returns
     * 0.
     */
    private fun addEndpointMarkers(startNode: LatLon, endNode: LatLon): Int {
        val startIcon: Bitmap? = if (resources != null) {
            BitmapFactory.decodeResource(resources, R.drawable.ic_location_passenger_point)
        } else {
            null
        }

        val endIcon: Bitmap? = if (resources != null) {
            BitmapFactory.decodeResource(resources, R.drawable.ic_location_ending_point)
        } else {
            null
        }

        if (startIcon == null || endIcon == null || mapControl == null) {
            return 0
        }

        mapControl!!.addMarkerFromBitmap(startNode, startIcon)
        mapControl!!.addMarkerFromBitmap(endNode, endIcon)
        return max(startIcon.height, endIcon.height)
    }

    /**
     * Unlike addEndpointMarkers, each point is optional and handled on its own, so a null end
     * still gets a start marker; the method returns nothing.
     */
    private fun addMarkers(start: LatLon?, end: LatLon?) {
        if (resources == null) {
            return
        }
        if (mapControl == null) {
            return
        }
        if (start != null) {
            val bitmapStart =
                BitmapFactory.decodeResource(resources, R.drawable.ic_location_passenger_point)
            if (bitmapStart != null) {
                mapControl!!.addMarkerFromBitmap(start, bitmapStart)
            }
        }
        if (end != null) {
            val bitmapEnd =
                BitmapFactory.decodeResource(resources, R.drawable.ic_location_ending_point)
            if (bitmapEnd != null) {
                mapControl!!.addMarkerFromBitmap(end, bitmapEnd)
            }
        }
    }

    /**
     * Frames the order's planned start and end. Nothing happens before an order is loaded, and the
     * !! conversions throw if any coordinate is missing.
     */
    override fun showTrip() {
        orderDetail?.let { order ->
            showRoute(
                LatLon(order.startLat!!.toDouble(), order.startLon!!.toDouble()),
                LatLon(order.endLat!!.toDouble(), order.endLon!!.toDouble())
            )
        }
    }

    /**
     * Gray line of width 15 through the points; null draws nothing.
     */
    private fun drawPolyline(points:List<LatLon>?) {
        if (points != null) {
            mapControl?.addPolyline(TripInfo(points, 15.0, listOf(Color.rgb(128, 128, 128))))
        }
    }

    /**
     * Draws an optional track, optional endpoint markers and a camera fit. Points become a
     * polyline only when there are more than two, but the camera fits to them from two upward.
     * With fewer, it fits to whichever of start and end are present.
     */
    private fun showRoute(llStart:LatLon? = null, llEnd:LatLon? = null, points: List<LatLon>? = null) {
        this.routePoints = points
        // Before the map has loaded, the drawing is queued and runs from onMapLoaded.
        if (!mapLoaded) {
            pendingActions.offer { showRoute(llStart, llEnd, points) }
            return
        }

        // A two-point track draws no line but is still used for the fit below.
        if (points != null && points.size > 2) {
            drawPolyline(points)
        }

        addMarkers(llStart, llEnd)

        // Centers on the start first; the fit below then sets the final view.
        if (llStart != null && mapControl != null) {
            mapControl!!.moveMapToLocation(
                llStart
            )
        }

        // Same inset of 15 on all four sides of the fit rectangle.
        val padding = 15

        // 没有足够的轨迹点时，按起终点缩放地图
        if (points != null && points.size >= 2) {
            mapControl?.apply {
                scaleToBestMapView(
                    points,
                    Rect(padding, padding, padding, padding)
                )
            }
        } else {
            // Empty when both ends are null; the fit is then called with an empty list.
            val ptList: MutableList<LatLon> = ArrayList()
            llStart?.let { ptList.add(it) }
            llEnd?.let { ptList.add(it) }
            mapControl?.scaleToBestMapView(
                ptList,
                Rect(padding, padding, padding, padding)
            )
        }
    }

    /**
     * For this order's conversation events of type 1, reloads the track once both the order number
     * and providerNo are known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: ConversationMsgEvent) {
        if (event.orderNo == orderNo) {
            if (event.type == 1) {
                if (!orderNo.isNullOrEmpty()) {
                    if (!orderDetail?.providerNo.isNullOrEmpty()) {
                        presenter?.loadTrack(orderNo!!,orderDetail?.providerNo!!)
                    }
                }
            }
        }
    }

    /**
     * Any order-cancelled event closes a showing cancel dialog, whatever order the event names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderCancelledReceived(event: OrderCancelledEvent) {
        if (cancelDialog?.isShowing == true) {
            cancelDialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that orderNo is set before the base class's onCreate runs.
        ARouter.getInstance().inject(this)
        ChannelInitHelper.init(BaseApplication.appContext)
        super.onCreate(savedInstanceState)
    }

    /**
     * The operate dialog is dismissed and dropped so that a later showOperateDialog builds a fresh
     * one.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        operateDialog?.dismiss()
        operateDialog = null
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the relay control on every resume; once an order with providerNo is loaded, the
        // track is reloaded as well.
        relayOrderViewControl.bindActivity(this)
        orderDetail?.providerNo?.let {
            presenter?.loadTrack(orderNo!!, it)
        }
    }

    /**
     * Shows the divider and the status label, which is also the cancel tap target in
     * registerListener. A null color leaves the label's current text color.
     */
    private fun showOrderStatus(content:String?, @ColorRes contentColor:Int?) {
        findViewById<View>(R.id.divider)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_order_status)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_order_status)?.text = content
        contentColor?.let {
            findViewById<TextView>(R.id.tv_order_status)?.setTextColor(ContextCompat.getColor(this,it))
        }
    }

    /**
     * Fills the order views and picks the map work by orderStatus. Statuses 4 to 7 fetch the IM
     * preview and show the trip end address. Status 9 frames start and end without a route.
     * Statuses 0 to 3 compute a driving route between the planned points. Any other value shows
     * orderStatusShow.
     */
    override fun onOrderDetailLoaded(data: OrderDetail) {
        this.orderDetail = data
        // A provider number triggers a track load, which redraws through onTrackLoaded.
        data.providerNo?.let {
            presenter?.loadTrack(orderNo!!,it)
        }

        data.passengerName?.let {
            findViewById<TextView>(R.id.tv_phone_num)?.apply {
                // The name shows only for statuses 3 to 7, and a missing status counts as -1 and
                // is masked. For example, status 2 shows the mask and status 5 shows the name.
                val status = data.orderStatus?: -1
                text = if (!(3 <= status && status <= 7)) "****" else it
            }
        }
        findViewById<TextView>(R.id.tv_start_address)?.text = data.startAddr
        findViewById<TextView>(R.id.tv_end_address)?.text = data.endAddr
        findViewById<TextView>(R.id.tv_order_amount)?.text = BigDecimal(data.driverTotalAmount).formatAmount()
        data.orderBelongTime?.let {
            // orderBelongTime is read as epoch milliseconds and shown as date, a space, then time.
            findViewById<TextView>(R.id.tv_order_date_time)?.text = formatDate(it.toLong())+" "+formatTime(it.toLong())
        }

        findViewById<TextView>(R.id.tv_marker_one_time_price)?.isVisible = true
        // The tag is always shown; only its background and text switch between the fixed-price and
        // real-time styles.
        if (data.isOneTimePrice) {
            findViewById<TextView>(R.id.tv_marker_one_time_price)?.background = ContextCompat.getDrawable(this,R.drawable.shape_bg_one_time_price)
            findViewById<TextView>(R.id.tv_marker_one_time_price)?.text = getString(R.string.str_one_time_price)
        } else {
            findViewById<TextView>(R.id.tv_marker_one_time_price)?.background = ContextCompat.getDrawable(this,R.drawable.shape_bg_real_time_price)
            findViewById<TextView>(R.id.tv_marker_one_time_price)?.text = getString(R.string.str_real_time_order)
        }
        data.orderStatus?.let {
            // The no-load tag is set only for statuses 5 to 7, visible when isDeduct; other
            // statuses keep its layout visibility.
            if (it in listOf(5, 6, 7)) {
                findViewById<TagView>(R.id.tag_no_load)?.visibility = if (data.isDeduct) View.VISIBLE else View.GONE
            }
        }
        when(data.orderStatus) {
            4 -> {
                orderNo?.let {
                    presenter?.loadImPreview(it)
                }
                // The trip end address replaces the planned end address set above.
                findViewById<TextView>(R.id.tv_end_address)?.text = data.tripEndAddr
                showOrderStatus(getString(R.string.str_order_state_receive_payment),R.color.orange)
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
            }
            5, 6, 7 -> {
                orderNo?.let {
                    presenter?.loadImPreview(it)
                }
                findViewById<TextView>(R.id.tv_end_address)?.text = data.tripEndAddr

                when(data.orderStatus) {
                    6 -> {
                        showOrderStatus(getString(R.string.str_order_state_complete),R.color.text_green)
                    }
                    7 -> {
                        showOrderStatus(getString(R.string.str_order_state_platform_pay),R.color.color_1f4ea0)
                    }
                    5 -> {
                        showOrderStatus(getString(R.string.str_order_state_unpaid),R.color.text_dark)
                    }
                }
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.VISIBLE
            }
            // If the map is not loaded, this branch queues the overview and returns, which skips
            // the final showRoute. If the map is loaded, the overview runs and the final showRoute
            // runs too.
            9 -> {
                showOrderStatus(getString(R.string.str_order_state_canceled),R.color.color_withdraw_fail)
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
                if (!mapLoaded) {
                    pendingActions.offer { showRouteOverview() }
                    return
                }
                showRouteOverview()
            }
            0, 1, 2, 3 -> {
                // Only statuses 1 and 2 ask for an estimate; a missing order number is sent as an
                // empty string.
                if (data.orderStatus == 1 || data.orderStatus == 2) {
                    presenter?.loadEstimate(orderNo?:"")
                }
                findViewById<View>(R.id.divider)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_order_status)?.visibility = View.GONE

                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_itinerary_estimation_info)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_phone)?.visibility = View.VISIBLE

                // Missing coordinates become 0.0 here rather than throwing.
                val ptStart = LatLon(data.startLat?.toDouble() ?: 0.0, data.startLon?.toDouble() ?: 0.0)
                val ptEnd = LatLon(data.endLat?.toDouble() ?: 0.0, data.endLon?.toDouble() ?: 0.0)
                // Route calculation waits in the queue until the map has loaded.
                if (!mapLoaded) {
                    pendingActions.offer { startRoute(ptStart, ptEnd) }
                } else {
                    startRoute(ptStart, ptEnd)
                }
            }
            else -> {
                showOrderStatus(data.orderStatusShow,null)
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
            }
        }
        // Reached by status 4, by status 9 when the map is loaded, and by null or unlisted
        // statuses. showRoute queues itself if the map has not loaded yet.
        if (!(data.orderStatus in listOf(5, 6, 7) || data.orderStatus in listOf(0, 1, 2, 3))) {
            showRoute(LatLon(data.startLat?.toDouble() ?: 0.0, data.startLon?.toDouble() ?: 0.0),LatLon(data.endLat?.toDouble() ?: 0.0, data.endLon?.toDouble() ?: 0.0))
        }
    }

    /**
     * Leaves full screen, adds the endpoint markers and passes their icon height to the route
     * calculation, which only carries it through its retries.
     */
    private fun startRoute(ptStart:LatLon, ptEnd:LatLon) {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        calculateRoute(ptStart, ptEnd, addEndpointMarkers(ptStart, ptEnd));
    }

    /**
     * Requests a driving route between the two points; the 2 and null arguments go to the map
     * library unchanged. A failure retries after 200 ms while routeRetryCount, read before it is
     * incremented, is at most 5. That allows six retries, and the next failure shows an error
     * toast and finishes the screen.
     */
    private fun calculateRoute(startNode: LatLon, endNode: LatLon, markerHeight: Int) {
        mapControl?.calculateRoute(startNode, endNode,
            null,
            2, object : CalculateRouteCallback {

            override fun onCalculateRouteFail(errorMsg: String?) {
                dismissLoading()
                if (routeRetryCount++ <= 5) {
                    GlobalTool.getMainHandler().postDelayed({
                        calculateRoute(
                            startNode,
                            endNode,
                            markerHeight
                        )
                    }, 200)
                } else {
                    ToastHelper.showWithType("路线信息获取异常,请稍后重试", 3)
                    finish()
                }
            }

            // Chooses one route, draws it, writes its distance and duration into the estimate
            // label, and fits the camera to it 500 ms later.
            override fun onCalculateRouteSuccess(data: List<NavRoute>?) {
                if (data == null || data.isEmpty()) {
                    ToastHelper.showToast("数据异常，请稍后重试")
                    return
                }
                // When predictDistance (km) is readable, the routes are ordered by how far their
                // distance (m) lies from it before the first one is taken.
                val predictDistance =
                    orderDetail?.predictDistance?.toDoubleOrNull()
                // predictDistance is in km and route distance in m, so 12.5 becomes 12500. Routes
                // of 12300 and 13000 m then differ by 200 and 500, and the 12300 m route is taken.
                // sortedBy is stable, so ties keep the library's order.
                val routes: List<NavRoute> =
                    if (predictDistance != null) {
                        data.sortedBy { abs(it.distance - predictDistance * 1000) }
                    } else {
                        data
                    }
                val drivePath = routes.firstOrNull()
                if (drivePath == null) {
                    ToastHelper.showToast("数据异常，请稍后重试")
                    return
                }


                val routePoints = drivePath.points
                if (routePoints.isNullOrEmpty()) {
                    ToastHelper.showToast("数据异常，请稍后重试")
                    return
                }

                val polyOptions = TripInfo(
                    drivePath.points!!,
                    15.0,
                    listOf(Color.rgb(128, 128, 128))
                )

                polyOptions.let {
                    mapControl?.addPolyline(it)

                    val distanceFormat =
                        BigDecimal(drivePath.distance).formatDistance()

                    // The route time is divided by 60 before display, e.g. 1500 gives 25.
                    val time = (drivePath.time / 60)
                    // Distance and time are wrapped in black font tags, and the whole string is
                    // parsed with Html.fromHtml.
                    val textContent = getString(
                        R.string.placeholder_itinerary_estimation_info,
                        StringUtil.wrapHtmlFont(distanceFormat.toString(), "black"),
                        StringUtil.wrapHtmlFont(time.toString(), "black")
                    )
                    findViewById<TextView>(R.id.tv_itinerary_estimation_info)?.text = Html.fromHtml(textContent)

                    // The camera fit is posted 500 ms later on the rebound layout rather than run
                    // at once.
                    findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)?.postDelayed({
                        val rect = Rect(15, 15, 15, 15)
                        mapControl?.scaleToBestMapView(drivePath.points!!,rect)
                    }, 500L)
                }
            }


        })
    }

    /**
     * Wires three taps: the status label starts a cancel, the amount group opens the bill detail
     * and the phone icon dials the passenger.
     */
    override fun registerListener() {

        findViewById<TextView>(R.id.tv_order_status)?.let {
            it.click {
                // Nothing happens until a cancel rule with orderCancel has loaded. When it is not
                // enabled, an alert shows its msg or a default text.
                cancelRule?.orderCancel?.let { orderCancel ->
                    if (orderCancel.enable == true) {
                        val cancelOrderNo = orderNo ?: SessionStateCache.instance.getOrder()?.orderNo
                        if (cancelOrderNo != null) {
                            // When unaccountable is 1, a driver who has waited past the limit and
                            // is closer than the distance limit may cancel directly with type 1,
                            // skipping the count check. Example: arrival 10 minutes ago gives 600
                            // s, a 5-minute limit gives 300 s, and 40 m is under the default limit
                            // of 100, so the confirm dialog opens.
                            if (cancelRule?.unaccountable == 1) {
                                val driverArriveTime = orderDetail?.driverArriveTime
                                val arriveTime = ConvertHelper.str2Long(driverArriveTime,VenusTimeManager.INSTANCE.serverTime)
                                // Both times are in milliseconds, so dividing by 1000 gives whole
                                // seconds of waiting.
                                val waitingSeconds = (VenusTimeManager.INSTANCE.serverTime - arriveTime) / 1000
                                val maxWaitingTime = cancelRule?.unaccountableRule?.maxWaitingTime
                                // The limit is in minutes; if it is missing it becomes 0, so any
                                // positive wait exceeds it.
                                val maxWaitingSeconds = (maxWaitingTime?:0) * 60L
                                val passengerLon =  orderDetail?.startLon?.toDouble() ?: 0.0
                                val passengerLat = orderDetail?.startLat?.toDouble() ?: 0.0
                                // A missing driver location counts as latitude and longitude 0.0.
                                val driverLat = SessionStateCache.instance.location?.latitude?:0.0
                                val driverLon = SessionStateCache.instance.location?.longitude?:0.0
                                val distance = OrderOperationPresenter.distanceMeters(passengerLon, passengerLat, driverLon, driverLat)
                                if (waitingSeconds > maxWaitingSeconds && distance < (cancelRule?.unaccountableRule?.maxWaitingDistance?:100)) {
                                    DialogHelper.showConfirm(
                                        this,
                                        getString(R.string.str_waiting_time_limit,maxWaitingTime),
                                        getString(R.string.str_btn_cancel_think),
                                        getString(R.string.str_btn_confirm),
                                        {

                                        },
                                        {
                                            presenter?.cancelOrder(cancelOrderNo,1)
                                        }
                                    )
                                } else {
                                    // Otherwise the remaining-count check runs and answers through
                                    // onCancelRuleCountResult.
                                    presenter?.checkCancel(cancelRule?.ruleId.toString())
                                }
                            } else {
                                // Rules without the waiting exception always go through the count
                                // check.
                                presenter?.checkCancel(cancelRule?.ruleId.toString())
                            }
                        }
                    } else {
                        val orderCancelTip = orderCancel.msg?:"当前订单不可取消！"
                        DialogHelper.showAlert(this, orderCancelTip,
                            getString(R.string.str_i_known),{})
                    }
                }
            }
        }

        // Each view referenced by the group logs a stat and opens the bill for this order.
        findViewById<Group>(R.id.group_amount_detail)?.let { group ->
            group.setAllOnClickListener {
                UmengUtil.stat(R.string.umeng_click_income_detail)
                BillDetailActivity.open(this,orderNo)
            }
        }

        findViewById<ImageView>(R.id.iv_phone)?.apply {
            click {
                orderDetail?.let {
                    AppHelper.callPage(this@OrderDetailActivity, it.passengerMobile)
                }
            }
        }
    }

    /**
     * Group has no single click target, so each referenced view, looked up from the root view,
     * gets the same handler. A null listener makes the taps do nothing.
     */
    fun Group.setAllOnClickListener(listener: (() -> Unit)?) {
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id).click {
                listener?.invoke()
            }
        }
    }

    override fun statusBarColor() = toColor(R.color.colorPrimary)

    override fun isBarDarkMode() = true

    /**
     * Status 1 marks the work status as unknown and stops this order's recording. Then type 0 (the
     * confirm-dialog cancel) opens the reason screen and type 1 (the waiting-limit cancel) returns
     * to the main screen. Any other result, including null, goes to onError.
     */
    override fun onCancelOrderResult(data: CancelOrderResponse?, cancelType:Int) {
        if (data?.status == 1) {
            SessionStateCache.instance.markWorkStatusUnknownInitiative()
            // 关闭录音
            AudioRecorderManager.getInstance()
                .stopRecorder(getRecordPath(orderNo))
            if (cancelType == 0) {
                UpdateCancelReasonActivity.start(this,orderNo)
            } else {
                JumpUtil.gotoMainActivity()
            }
        } else {
            onError(data?.msg, data?.status)
        }
    }

    /**
     * Recorded locations become the track and the trip's actual start and end become the markers.
     * A missing list gives an empty track, so the camera fits to start and end only. A missing
     * coordinate throws.
     */
    override fun onTrackLoaded(data: OrderTrackResponse) {
        val points = data.location?.map {
            LatLon(it.lat!!.toDouble(),it.lon!!.toDouble())
        }?: mutableListOf()

        val ptStart = LatLon(data.tripStartLat!!.toDouble(), data.tripStartLon!!.toDouble())
        val ptEnd = LatLon(data.tripEndLat!!.toDouble(), data.tripEndLon!!.toDouble())
        showRoute(ptStart, ptEnd, points)
    }

    /**
     * A null response or one without reportNo opens the new-report editor; otherwise the existing
     * report's detail opens.
     */
    override fun onReportResult(data: OrderReportResponse?) {
        if (data == null) {
            gotoReport()
        } else {
            if (data.reportNo.isNullOrEmpty()) {
                gotoReport()
            } else {
                gotoReportDetail(data.reportNo)
            }
        }
    }

    /**
     * Builds the report seed from the loaded order. The time is formatted as yyyy-MM-dd HH:mm:ss
     * in the default time zone, and a failure is logged and leaves it null. The planned end
     * address fills tripEndAddr.
     */
    private fun gotoReport() {
        val orderTimeStr =
            try {
                orderDetail?.orderBelongTime?.toLong()?.let {
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    sdf.format(Date(it))
                }
            } catch (e: Exception) {
                LogUtil.e(e)
                null
            }
        val data = ReportListItemBean(
            orderNo =  orderDetail?.orderNo,
            createTime = orderTimeStr,
            startAddr = orderDetail?.startAddr,
            tripEndAddr = orderDetail?.endAddr
        )
        JumpUtil.gotoPath("/report/edit", params = mapOf("EXTRA_ORDER_DATA" to data))
    }

    private fun gotoReportDetail(reportNo: String?) {
        JumpUtil.gotoPath("/report/detail", params = mapOf("EXTRA_REPORT_DATA" to reportNo))
    }

    /**
     * The message icon follows isShow, with null counting as hidden. The badge shows only for
     * counts above zero and caps at 99+, e.g. 150 shows 99+.
     */
    override fun onImPreviewLoaded(orderImPreview: OrderImPreview) {
        findViewById<ImageView>(R.id.iv_message).isVisible = true == orderImPreview.isShow
        findViewById<TextView>(R.id.msg_count_tv).isVisible = orderImPreview.unReadCount > 0
        findViewById<TextView>(R.id.msg_count_tv).text = if (orderImPreview.unReadCount > 99) "99+" else "${orderImPreview.unReadCount}"
    }

    /**
     * Only an enabled rule relabels the status as a cancel entry and is stored; any other response
     * leaves an earlier rule in place.
     */
    override fun onCancelRuleLoaded(cancelRule: CancelRuleResponse?) {
        if (cancelRule?.enable == 1) {
            showOrderStatus(getString(R.string.str_cancel_order_route),R.color.text_dark)
            this.cancelRule = cancelRule
        }
    }

    /**
     * The day limit is checked before the week limit, and missing counts become 0. For example,
     * day 0 with week 3 toasts the daily limit; both must be above zero for the confirm dialog.
     */
    override fun onCancelRuleCountResult(success: Boolean, data: CancelRuleCountResponse?, msg: String?) {
        if (success) {
            val weekCancelNum = data?.weekAllowCancels?:0
            val dayCancelNum = data?.dayAllowCancels?:0
            if (dayCancelNum <= 0) {
                ToastHelper.showToast(String
                    .format(getString(R.string.str_cancel_times_limit), getString(R.string.str_today))
                )
            } else if (weekCancelNum <= 0) {
                ToastHelper.showToast(String
                    .format(getString(R.string.str_cancel_times_limit), getString(R.string.str_this_week)))
            } else {
                showCancelConfirmDialog(dayCancelNum,weekCancelNum)
            }
        } else {
            showWarningDialog(msg)
        }
    }

    /**
     * An empty or null message falls back to a default string; the toast is posted through
     * runOnUiThread.
     */
    override fun onError(msg: String?, code: Int?) {
        val message = if (msg.isNullOrEmpty()) {
            BaseApplication.appContext.getString(R.string.str_exception_default)
        } else msg
        runOnUiThread { ToastHelper.showWithType(message, 3) }
    }

    /**
     * Fits the camera to the planned start and end and adds their markers; it throws if the order
     * or any coordinate is missing.
     */
    private fun showRouteOverview() {
        val start = LatLon(orderDetail?.startLat?.toDouble()!!, orderDetail?.startLon?.toDouble()!!)
        val end = LatLon(orderDetail?.endLat?.toDouble()!!, orderDetail?.endLon?.toDouble()!!)
        val rect = Rect(15, 15, 15, 15)
        mapControl?.scaleToBestMapView(listOf(start, end), rect)
        addEndpointMarkers(start, end) // 更新端点标记
    }

    private fun callService() {
        UmengUtil.stat(R.string.umeng_click_service_trip)
        // The support number comes from the cached common config.
        val phoneNum = CommonCacheModel.instance.getCommonConfig().supportPhone
        AppHelper.callPage(this, phoneNum)
    }

    private fun showCopyOrderNoDialog() {
        TitleMsgDialog.Builder(this)
            .setTitle(getString(R.string.str_order_no))
            .setMessage("订单编号为<font color='#333333'>$orderNo</font>，是否需要复制？")
            .setNegativeText("取消")
            .setPositiveTextColor(Color.parseColor("#07AFFF"))
            .setPositiveText("复制")
            .setPositiveClickListener(object : TitleMsgDialog.OnButtonClickListener {
                override fun onClick(type: String, dialog: TitleMsgDialog) {
                    // Copies the current orderNo to the clipboard and confirms with a toast.
                    ClipboardUtil.setContent(this@OrderDetailActivity,orderNo)
                    ToastHelper.showToast("复制成功")
                }
            }).setCancelable(false).build().show()
    }

    /**
     * Built on first use with three actions, each closing the sheet after it runs; later calls
     * only show it again until onDestroy drops it.
     */
    private fun showOperateDialog() {
        if (operateDialog == null) {
            operateDialog = BottomDialog(this)

            val dialogView = View.inflate(this, R.layout.dialog_order_detail_operate, null)
            operateDialog?.setDialogView(dialogView)

            dialogView.findViewById<View>(R.id.ll_contact_customer_service)
                .setOnClickListener {
                    callService()
                    operateDialog?.dismiss()
                }

            dialogView.findViewById<View>(R.id.ll_order_report)
                .setOnClickListener {
                    // Reports with the loaded order's number; the presenter answers through
                    // onReportResult.
                    presenter?.reportOrder(orderDetail?.orderNo)
                    operateDialog?.dismiss()
                }

            dialogView.findViewById<View>(R.id.ll_copy_order_no)
                .setOnClickListener {
                    showCopyOrderNoDialog()
                    operateDialog?.dismiss()
                }
        }
        operateDialog?.show()
    }
}
