/*
 * Shows the navigation map for the order in progress. It links an OrderMapControl for the map and
 * navigation, a ViewStateControl for the on-screen panel, a shared RelayOrderViewControl and an
 * OrderPresenter. bindOrderDetail stores each incoming order and pushes its status to the
 * controls. When the status changes or the destination is modified, it starts route planning. The
 * map reports results back through onRouteCalculated, which recenters the map and sends pickup,
 * delivery or changed-destination routes to OrderOperationActivity. EventBus subscribers and
 * delayed posts on mainHandler share orderDetail, lastOrderStatus and the route flags, so
 * onCreateView must run first.
 */
package com.dorrenor.ordermodule.fragments

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.entity.UpdatePassengerPhoneEntity
import com.torsavio.module.basecommon.event.RelayOrderEvent
import com.torsavio.module.basecommon.event.RelayOrderUpdateEvent
import com.torsavio.module.basecommon.event.RouteLineEvent
import com.torsavio.module.basecommon.event.RoutePlanEvent
import com.torsavio.module.basecommon.extens.dp2px
import com.torsavio.module.basecommon.extens.fragmentContext
import com.torsavio.module.basecommon.lifecycle.NavStateListener
import com.torsavio.module.basecommon.log.LogEntry
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderImPreview
import com.torsavio.module.basecommon.tcp.NettyMessageBuilder
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.contract.OrderContract
import com.dorrenor.ordermodule.lifecycle.EventBusComponent
import com.dorrenor.ordermodule.presenter.operate.OrderMapControl
import com.dorrenor.ordermodule.presenter.operate.OrderPresenter
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl
import com.dorrenor.ordermodule.presenter.operate.ViewStateControl
import com.dorrenor.widget.toast.ToastHelper
import com.tencent.navix.api.model.NavLocationInfo
import com.bralevex.library.DialogHelper
import com.bralevex.library.LocationConverter
import com.bralevex.library.RoutePair
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.device.NetworkUtil
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for both the panel and the navigation map, and also implements the
 * business-logic callbacks that the map control calls back into.
 */
class OrderMapFragment : BaseMapFragment(),
    ViewStateControl.ViewStateListener, NavStateListener, OrderContract, OrderContract.BusinessLogic {

    private lateinit var mapControl: OrderMapControl
    private lateinit var viewStateControl: ViewStateControl
    /**
     * Set to mapControl in onCreateView, so route progress that arrives here is handed back to the
     * map control.
     */
    private lateinit var businessLogic: OrderContract
    /**
     * Supplied from outside through setRouteCallback. While it is null, checkRouteLimit answers
     * false and no handler is installed into mapControl.
     */
    private var routeCallback: OrderContract.BusinessLogic? = null
    private var relayOrderControl: RelayOrderViewControl? = null
    /**
     * Bit mask of the statuses whose auto-navigation check was already scheduled. Status 1 adds
     * bit value 1 and status 3 adds value 3.
     */
    private var pendingStatusFlags = 0
    /**
     * Starts at -1 so that the first bound order always counts as a status change and gets a route
     * planned.
     */
    private var lastOrderStatus = -1
    /**
     * Cleared when planning starts and set when a non-empty route arrives. startNavigation refuses
     * to start while it is false.
     */
    private var routePlanned = false
    /**
     * Runs the delayed recenter, auto-navigation and route-refresh tasks. onDestroy clears all of
     * them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var orderDetail: OrderDetail? = null
    private lateinit var presenter: OrderPresenter
    /**
     * Read from the saved navigation settings. It defaults to false when no setting is stored.
     */
    private var autoOpenNavigation: Boolean = false
    /**
     * Set when the user taps start navigation and never reset. It stops the delayed automatic
     * start from firing a second time.
     */
    private var navStarted: Boolean = false
    /**
     * Makes sure the delivery route is reported only once.
     */
    private var routeReported: Boolean = false
    private lateinit var messageImage: ImageView
    private lateinit var unreadCountView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.order_map_operation_fragment, container, false)
        // Falls back to the application context when the fragment has no activity yet.
        val context: Context = activity ?: BaseApplication.getAppContext()
        presenter = OrderPresenter(context)
        viewStateControl = ViewStateControl(context, view)
        // The relay control is a shared instance. It is bound to the activity in onResume and
        // unbound in onDestroy.
        relayOrderControl = RelayOrderViewControl.instance
        relayOrderControl?.attachHintView(view.findViewById(R.id.relay_order_hint))
        viewStateControl.setListener(this)
        mapControl = OrderMapControl(requireActivity(), view.findViewById(R.id.navigator_view_stub))
        mapControl.initNavigationMap()
        mapControl.setNavListener(this)
        businessLogic = mapControl
        // Registering mapControl as a lifecycle observer lets the map follow the fragment's
        // lifecycle.
        lifecycle.addObserver(mapControl)
        lifecycle.addObserver(EventBusComponent(this))
        val settingConfig = SPUtil.getObject("nav_setting_config", NavSettingConfig::class.java)
        autoOpenNavigation = settingConfig?.isAutoOpenNavigation ?: false
        messageImage = view.findViewById(R.id.iv_message)
        unreadCountView = view.findViewById(R.id.msg_count_tv)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending tasks so that none of them touches the map or views after
        // destruction.
        mainHandler.removeCallbacksAndMessages(null)
        relayOrderControl?.bindActivity(null)
    }

    override fun onNavLocationInfoUpdate(navLocationInfo: NavLocationInfo?) {
        // Only the location snapped onto the main route is used.
        navLocationInfo?.mainRouteLocation?.adsorbLocation?.let { adsorbLocation ->
            val loc = LocationConverter.convert(adsorbLocation)
            val cache = SessionStateCache.instance
            // The navigation timestamp is multiplied by 1000 before it is compared with the cached
            // locationTime. For example, 100 becomes 100000, and against a cached 98500 the gap is
            // 1500, which is under 2000, so nothing is sent. When no location is cached, nothing
            // is ever sent.
            val uploadEnable = cache.location?.let { adsorbLocation.timestamp * 1000L - it.locationTime >= 2000 } ?: false
            cache.getOrder()?.let {
                if (uploadEnable) {
                    val entity = NettyMessageBuilder.build(requireContext(), it, cache.user, loc)
                    TcpUtil.getInstance().send(entity, null)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassengerPhoneChanged(event: UpdatePassengerPhoneEntity) {
        // The phone number is replaced only when the event matches both this fragment's order and
        // the session's current order.
        if (event.orderNo == orderDetail?.orderNo && event.orderNo == SessionStateCache.instance.getOrder()?.orderNo) {
            LogUtil.e("更新乘客手机号: ", event.passengerVirtualMobile)
            orderDetail?.passengerMobile = event.passengerVirtualMobile
        }
    }

    override fun onResume() {
        super.onResume()
        relayOrderControl?.bindActivity(activity)
    }

    /**
     * Has no thread mode, so it runs on the posting thread. It redraws the route from the current
     * order's start and end points.
     */
    @Subscribe
    fun onRoutePlanEvent(event: RoutePlanEvent) {
        buildRoutePair(orderDetail)?.let {
            mapControl.showRoute(it.start, it.end)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveRouteLine(event: RouteLineEvent) {
        orderDetail?.let {
            // The route panel and the session's cached route both take their distance and time
            // from the event, and the cached route takes its end point from the order.
            viewStateControl.updateRouteInfo(presenter.createRouteInfo(it, event))
            SessionStateCache.instance.updateOrderRoute(
                event.getDistance(), event.getTime(), it.endLon, it.endLat
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveRelayOrder(event: RelayOrderEvent) {
        relayOrderControl?.onRelayOrderEvent(event)
    }

    fun updateMessageBadge(imPreview: OrderImPreview) {
        messageImage.visibility = if (imPreview.isShow == true) View.VISIBLE else View.GONE
        // An unread count of 0 hides the counter. A count of 150 shows "99+".
        unreadCountView.visibility = if (imPreview.unReadCount > 0) View.VISIBLE else View.GONE
        unreadCountView.text = if (imPreview.unReadCount > 99) "99+" else imPreview.unReadCount.toString()
        // The listener reads orderDetail when tapped, so it always opens messages for the latest
        // bound order.
        messageImage.setOnClickListener {
            presenter.openMessage(activity, orderDetail)
        }
    }

    fun setMapFocus(hasFocus: Boolean) {
        mapControl.onWindowFocusChanged(hasFocus)
    }

    override fun onRerouteSuccess(routeList: MutableList<NavRoute>?) {
        Log.d("OrderMapFragment", "onRoutePlanSuccess<偏航算路结果成功>: $routeList")
        LogServer.log(LogEntry("OrderMapFragment", "偏航算路成功订单编号：${orderDetail?.orderNo}\n线路数量：${routeList?.size}"), true)
        // An empty reroute result is only logged, and the current route is left as shown.
        if (routeList.isNullOrEmpty()) {
            LogServer.log(LogEntry("OrderMapFragment", "偏航算路失败订单编号：${orderDetail?.orderNo}"), true)
            return
        }
        val route = routeList[0]
        val activity = activity
        if (activity is OrderOperationActivity) {
            activity.showRoute(route.points, route.distance, route.time)
        } else {
            Log.e("OrderMapFragment", "Activity is not an instance of OrderOperationActivity or is null.")
        }
    }

    override fun onRouteProgress(distance: Int, time: Int) {
        // Installs the external callback into mapControl on every progress tick before forwarding
        // the tick to it.
        routeCallback?.let { mapControl.setBusinessLogic(it) }
        businessLogic.onRouteProgress(distance, time)
    }

    override fun onZoomStateChanged(overall: Boolean) {
        viewStateControl.setOverall(overall)
    }

    override fun onRoadOptionChanged(view: View, type: Int) {
        when (view.id) {
            R.id.toggle_road_type -> mapControl.switchMainRoad(type)
            R.id.toggle_bridge -> mapControl.switchBridge(type)
        }
    }

    override fun onRouteFailed() {
        Log.d("OrderMapFragment", "onRoutePlanFailed<算路结果失败>")
        LogServer.log(LogEntry("OrderMapFragment", "算路失败订单编号：${orderDetail?.orderNo}"), true)
        ToastHelper.showToast("线路规划失败，请点击导航重试~")
    }

    override fun onNavFinished() {
        // Redraws the route one second after navigation ends, using the order's current status.
        scheduleRouteRefresh()
        viewStateControl.refresh()
    }

    override fun checkRouteLimit(maxDistance: Int, maxTime: Int): Boolean {
        return routeCallback?.checkRouteLimit(maxDistance, maxTime) == true
    }

    /**
     * Synchronized, so that two binds cannot interleave their status comparison and update.
     */
    @Synchronized
    override fun bindOrderDetail(orderDetail: OrderDetail) {
        // Orders that arrive while the network is down are dropped.
        if (!NetworkUtil.isNetworkAvailable(fragmentContext(this))) return
        if (orderDetail.orderStatus == null) {
            // An order with no status closes the screen. When the fragment is detached, it goes to
            // the main activity instead.
            activity?.finish() ?: JumpUtil.gotoMainActivity()
            return
        }
        this.orderDetail = orderDetail
        val status = orderDetail.orderStatus ?: 1
        // Compared against the status from the previous bind, because lastOrderStatus is only
        // updated at the end. For example, 1 after 1 gives no replan unless the destination was
        // modified.
        val statusChanged = isStatusChanged(status)
        viewStateControl.bindOrderDetail(orderDetail)
        mapControl.setStatus(status)
        mapControl.setCurrentOrderNo(orderDetail.orderNo)
        mapControl.setPredictDistance(orderDetail.predictDistance)
        if (statusChanged || orderDetail.isModifyDestination) {
            planRoute(orderDetail)
        }
        updateArrivalMarker(status)
        val imgs = presenter.getNavImages(status)
        mapControl.setCustomNavImages(imgs.first, imgs.second)
        // Asks for an automatic start of navigation if this status qualifies.
        reportStatusIfNeeded(status)
        lastOrderStatus = status
    }

    fun setRouteCallback(callback: OrderContract.BusinessLogic) {
        this.routeCallback = callback
    }

    override fun onRouteCalculated(routeList: List<NavRoute>?) {
        Log.d("OrderMapFragment", "onRoutePlanSuccess<算路结果成功>: $routeList")
        LogServer.log(LogEntry("OrderMapFragment", "算路成功订单编号：${orderDetail?.orderNo}\n线路数量：${routeList?.size}"), true)
        if (routeList.isNullOrEmpty()) {
            onRouteFailed()
            return
        }
        routePlanned = true
        // Recenters 100 ms after the result arrives.
        mainHandler.postDelayed({
            recenterOnLocation()
        }, 100)
        val route = routeList[0]
        val activity = activity
        if (activity is OrderOperationActivity) {
            // The pickup route is reported on every successful plan while the status is 1.
            if (lastOrderStatus == 1) {
                LogServer.log(LogEntry("OrderMapFragment", "上报接驾的线路：${orderDetail?.orderNo}\n线路点位数：${route.points?.size}"), true)
                activity.reportPickupRoute(route.points)
            }
            if (!routeReported && lastOrderStatus == 3 || orderDetail?.isModifyDestination == true) {
                // 送驾线路只上报一次，修改目的地后每次都上报
                if (orderDetail?.isModifyDestination == true) {
                    LogServer.log(LogEntry("OrderMapFragment", "上报修改目的地的线路：${orderDetail?.orderNo}\n线路点位数：${route.points?.size}"), true)
                    activity.reportDestRoute(route.points)
                } else {
                    LogServer.log(LogEntry("OrderMapFragment", "上报送驾的线路：${orderDetail?.orderNo}\n线路点位数：${route.points?.size}"), true)
                    activity.reportDeliveryRoute(routeList)
                }
                // Set on both branches, so after a changed-destination report the plain delivery
                // route is not reported again.
                routeReported = true
            }
        } else {
            Log.e("OrderMapFragment", "Activity is not an instance of OrderOperationActivity or is null.")
        }
    }

    override fun onViewClick(view: View) {
        when(view.id) {
            R.id.iv_call, R.id.iv_call_fll_nav -> {
                presenter.callPassenger(requireActivity(), orderDetail)
            }
            R.id.tv_menu -> {
                presenter.showMenu(requireActivity(), orderDetail)
            }
            R.id.gps_point -> {
                recenterOnLocation()
            }
            R.id.toggle_traffic -> {
                mapControl.setTrafficEnabled((view as? CheckBox)?.isChecked ?: false)
            }
            R.id.rl_start_nav -> {
                // Set before starting, so a pending automatic start that fires later does nothing.
                navStarted = true
                startNavigation()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveRelayOrder(event: RelayOrderUpdateEvent) {
        relayOrderControl?.onRelayOrderUpdate(event, orderDetail)
    }

    private fun showLoadError() {
        // Returns without a dialog when the fragment is not attached. Retrying replans the current
        // order, and exiting goes to the main activity.
        val content = this@OrderMapFragment.context?.getString(R.string.str_order_info_error_and_finish) ?: return
        val retry = requireContext().getString(R.string.btn_retry)
        val exit = requireContext().getString(R.string.btn_exit)
        DialogHelper.showConfirmDialog(
            requireActivity(),
            content,
            retry,
            exit,
            { orderDetail?.let { planRoute(it) } },
            { JumpUtil.gotoMainActivity(); }
        )
    }

    private fun reportStatusIfNeeded(status: Int) {
        // Only statuses 1 and 3 map to a flag. All others give 0 and schedule nothing.
        val flag = when (status) {
            1 -> 1
            3 -> 3
            else -> 0
        }

        // For example, status 1 sets the mask to 1. A later status 3 finds 1 and 3 = 1, which is
        // not 3, so it schedules a check and the mask becomes 3.
        if (flag != 0 && (pendingStatusFlags and flag) != flag) {
            pendingStatusFlags = pendingStatusFlags or flag
            scheduleStatusCheck(status)
        }
    }

    private fun startNavigation() {
        // With no route yet, it starts planning and shows a toast. The user must tap again once
        // the route arrives.
        if (!routePlanned) {
            planRoute(orderDetail)
            LogUtil.e("OrderMapFragment", "算路结果未返回")
            ToastHelper.showToast(getString(R.string.str_route_plan_un_success))
            return
        }
        if (activity == null) return
        // The panel switches to its navigation state only when the map control reports a
        // successful start.
        mapControl.startNavigation(requireActivity()) {
            if (it) {
                viewStateControl.onNavStarted()
            }
        }
    }

    private fun buildMapPadding(): Rect? {
        // Before status 3, it leaves 120 dp at the bottom of the map. From status 3 on, it uses no
        // padding.
        return if (lastOrderStatus < 3) Rect(0, 0, 0, 120f.dp2px()) else null
    }

    private fun isStatusChanged(status: Int) = lastOrderStatus != status

    /**
     * Does nothing unless automatic navigation is enabled and the fragment has both an activity
     * and a view.
     */
    private fun scheduleStatusCheck(status: Int) {
        if (!autoOpenNavigation) return

        if (activity == null || view == null) return
        mainHandler.postDelayed({
            val currentStatus = orderDetail?.orderStatus ?: -1
            // After 3 seconds, it starts only if the order still has the same status and the user
            // has not tapped start. For example, if a bind for status 1 is followed by status 2
            // within the 3 seconds, nothing starts.
            if (status == currentStatus && !navStarted) {
                activity?.runOnUiThread {
                    startNavigation()
                }
            }
        }, 3000)
    }

    private fun buildRoutePair(orderDetail: OrderDetail?): RoutePair? {
        orderDetail?.orderStatus?.let {
            // Statuses 0 to 2 route to the pickup point, and every other status routes to the
            // order's destination.
            val endLat = if (it == 0 || it == 1 || it == 2) orderDetail.startLat else orderDetail.endLat
            val endLon = if (it == 0 || it == 1 || it == 2) orderDetail.startLon else orderDetail.endLon
            // Statuses 1 and 3 start from the driver's cached location and return null when none
            // is cached. Other statuses start at the order's pickup point, so for status 2 the
            // start and end are the same. The !! conversions throw NullPointerException if a
            // coordinate is null.
            val start = if (it == 1 || it == 3) {
                val cache = SessionStateCache.instance
                cache.location?.let { LatLon(it.latitude, it.longitude) } ?: return null
            } else LatLon(orderDetail.startLat!!.toDouble(), orderDetail.startLon!!.toDouble())
            val end = LatLon(endLat!!.toDouble(), endLon!!.toDouble())
            return RoutePair(start, end) // 前往目的地过程是从司机当前位置开始规划
        }
        return null
    }

    private fun scheduleRouteRefresh() {
        mainHandler.postDelayed({
            buildRoutePair(orderDetail)?.let {
                mapControl.showRoute(it.start, it.end)
            }
        }, 1000)
    }

    private fun planRoute(orderDetail: OrderDetail?) {
        // A missing order, a missing route pair or an illegal coordinate all lead to the
        // retry-or-exit dialog.
        if (orderDetail == null) {
            showLoadError()
            return
        }
        buildRoutePair(orderDetail)?.let {
            if (it.start.isIllegal() || it.end.isIllegal()) {
                showLoadError()
                return
            }
            // Logs the whole order as JSON together with both coordinates.
            val message = "线路规划--->\n订单信息:${Gson().toJson(orderDetail)}\n坐标信息--->\n起点:${it.start.lat},${it.start.lon}\n终点:${it.end.lat},${it.end.lon}"
            LogServer.log(LogEntry("OrderMapFragment", message), true)
            Log.e("OrderMapFragment", message)
            // Cleared before planning so startNavigation refuses to start until onRouteCalculated
            // sets it again.
            routePlanned = false
            mapControl.startLightNavigation(it.start, it.end)
        }?: run {
            showLoadError()
            return
        }
    }

    private fun updateArrivalMarker(status: Int?) {
        // Only status 2 shows the waiting countdown at the pickup point, starting from the
        // driver's arrival time. Any other status clears the countdown.
        if (status != 2) {
            mapControl.resetWaiting()
        } else {
            val lat = orderDetail?.startLat
            val lon = orderDetail?.startLon
            val arrivalTime = orderDetail?.driverArriveTime
            // If any needed value is missing, the current waiting state is left as it is.
            if (orderDetail == null || lat == null || lon == null || arrivalTime == null) return
            mapControl.startWaitingCountdown(LatLon(lat.toDouble(), lon.toDouble()), arrivalTime)
        }
    }

    private fun recenterOnLocation() {
        // Zooms so that the route fits the map, using the status-dependent padding.
        mapControl.autoZoom(buildMapPadding())
    }

    fun refreshMapAndView() {
        // Switches the map back to light navigation and redraws the panel.
        mapControl.switchToLightNavigation()
        viewStateControl.refresh()
    }

    companion object {
        fun create() = OrderMapFragment()
    }

}
