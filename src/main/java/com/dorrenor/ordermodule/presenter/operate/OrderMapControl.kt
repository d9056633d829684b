/*
 * Drives the order screen's embedded navigation map: it builds a TtNavController on the given view
 * stub, forwards lifecycle events to it, calculates routes between two points and runs light or
 * full navigation, or hands the trip to an external map app. Until navigation is initialised and
 * the map reports loaded, a route request is parked in pendingTasks, and the map-loaded callback
 * replays it. Each calculation arms a 15-second RouteTimeoutTask that reports a null route unless
 * a success cancels it. A one-second RxJava interval redraws a waiting-time marker. The finished
 * flag, set in onDestroy, makes callbacks, speech and timer ticks bail out. initNavigationMap must
 * run before the other calls reach the map, since mapControl stays null until then.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.torsavio.library.map.base.BaseNavControl
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.RoadInfo
import com.torsavio.library.map.listeners.CalculateRouteCallback
import com.torsavio.library.map.listeners.NavigationListener
import com.torsavio.library.map.listeners.OnMapLoadedCallback
import com.torsavio.module.basecommon.config.Coordinate
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.config.NavType
import com.torsavio.module.basecommon.config.NavigationConfig
import com.torsavio.module.basecommon.event.RouteLineEvent
import com.torsavio.module.basecommon.extens.ifPointsPresent
import com.torsavio.module.basecommon.extens.withBothPoints
import com.torsavio.module.basecommon.extens.withStartAndEnd
import com.torsavio.module.basecommon.lifecycle.DefaultLifeCycleComponent
import com.torsavio.module.basecommon.lifecycle.NavStateListener
import com.torsavio.module.basecommon.log.LogEntry
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.contract.OrderContract
import com.dorrenor.ordermodule.contract.OrderContract.BusinessLogic
import com.dorrenor.widget.toast.ToastHelper
import com.tencent.navix.api.layer.NavigatorViewStub
import com.bralevex.library.DialogHelper
import io.reactivex.disposables.CompositeDisposable
import com.bralevex.library.ExternalNavigator
import com.bralevex.library.SessionStateCache
import io.reactivex.disposables.Disposable
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.tencent.TtNavController
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.device.IntentUtil
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Observable
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus

/**
 * Serves as a lifecycle observer through DefaultLifeCycleComponent and as the NavigationListener
 * registered on mapControl in initNavigationMap, so callbacks such as onTtsCallback,
 * onArriveDestination and onNavClose arrive here.
 */
class OrderMapControl(
    private val mCtx: FragmentActivity,
    private val navigatorViewStub: NavigatorViewStub
) : DefaultLifeCycleComponent(), NavigationListener, OrderContract {
    // 地图导航控制接口
    private var mapControl: BaseNavControl? = null

    // 是否已初始化导航服务
    private var navInitialized = false

    // 存储计算路线的开始点和结束点
    private var startPoint: LatLon? = null
    private var endPoint: LatLon? = null

    // 标记是否已停止
    private var stopped = false

    // 路线坐标
    private var routePoints: List<LatLon>? = null

    // 订单编号
    private var orderNo: String? = null

    // 路线超时时间处理
    private var routeTimeoutTask: RouteTimeoutTask? = null

    // 地图标记视图
    private var markerView: View? = null

    // 存储地图坐标标记
    private val markerIds: MutableList<String?> = ArrayList()

    // 预估距离
    private var predictDistance: String? = null

    // 剩余多少距离
    private var remainingDistance = 0

    // 剩余多少时间
    private var remainingTime = 0

    // 是否已销毁
    private var finished = false

    // 订单当前的状态
    private var status: Int? = null

    //设置业务逻辑
    private var businessLogic: BusinessLogic? = null

    /**
     * Marker that is hidden when full navigation starts and shown again when navigation closes; a
     * null id is passed on as an empty string.
     */
    private var markerId: String? = null
    //释放订阅信息管理器
    private val disposables = CompositeDisposable()
    // 是否可以自动刷新
    private var autoRefreshEnabled = true

    // 当前地图缩放的状态
    private var zoomStatus = -1

    // 导航状态的回调（导航开始/结束）
    private var navListener: NavStateListener? = null

    // 是否已经到达目的地
    private var arrived = false

    /**
     * Set by onNavStart and cleared by onNavClose; while true, showRoute does nothing.
     */
    private var navigating = false

    /**
     * Set only from the map-loaded callback; startLightNavigation and autoZoom both wait for it.
     */
    private var mapLoaded = false

    /**
     * Deferred work keyed by task name; because startLightNavigation uses putIfAbsent, a second
     * request made before the map is ready is dropped and the first request's points are used.
     */
    private val pendingTasks = ConcurrentHashMap<String, () -> Unit?>()
    /**
     * Filters voice prompts before speaking them: nothing is spoken once finished, prompts
     * containing the nav-closed text are dropped, and arrival prompts are dropped while status is
     * 4 or less (a null status counts as 1). Everything else goes to SpeechManager under the
     * Navigation scene.
     */
    override fun onTtsCallback(text: String?) {
        if (finished) {
            LogUtil.d(TAG, "外置导航或者订单已经完成，不进行语音播报")
            return
        }
        LogUtil.d(TAG, text)
        text?.let {
            if (text.contains(mCtx.getString(R.string.str_nav_closed))) {
                return@let
            }
            if (text.contains(mCtx.getString(R.string.str_arrive_destination)) && (status
                    ?: 1) <= 4) {
                return@let
            } else {
                SpeechManager.speak(text, Scene.Navigation,
                    30)
            }
        }
    }

    /**
     * The end icon is registered with index 1 and the start icon with index 0, both scaled 0.8;
     * nothing happens before initNavigationMap because mapControl is still null.
     */
    fun setCustomNavImages(startIcon: Int, endIcon: Int) {
        mapControl?.setCustomNavImage(mCtx, endIcon, 1, 0.8f)
        mapControl?.setCustomNavImage(mCtx, startIcon, 0, 0.8f)
    }

    fun setCurrentOrderNo(orderNo: String?) {
        this.orderNo = orderNo
    }

    fun setPredictDistance(predictDistance: String?) {
        this.predictDistance = predictDistance
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setBusinessLogic(businessLogic: BusinessLogic) {
        this.businessLogic = businessLogic
    }

    /**
     * Builds the controller and relays its location and reroute updates to navListener, with both
     * relays going quiet once finished is set. The map-loaded callback is registered before
     * initMapView is called.
     */
    fun initNavigationMap() {
        val navSDKApiManager = TtNavController(mCtx, navigatorViewStub)
        navSDKApiManager.setOnNavLocationInfoUpdateListener { navLocationInfo ->
            if (!finished) {
                navListener?.onNavLocationInfoUpdate(navLocationInfo)
            }
        }
        navSDKApiManager.setOnRerouteDidSucceedListener { navRouteList ->
            if (!finished) {
                navListener?.onRerouteSuccess(navRouteList)
            }
        }
        // mapControl is assigned before the map is initialised, so the loaded callback and the
        // calls below go through it.
        mapControl = navSDKApiManager
        navSDKApiManager.registerMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                if (finished) {
                    return
                }
                mapLoaded = true
                // On load the camera centres on the cached location, and a route request queued by
                // startLightNavigation runs now.
                moveToCurrentLocation()
                runPendingTask(PREPARED_TASK_START_LIGHT_NAV)
            }
        })
        //初始化地图
        mapControl?.initMapView()
        //初始化导航
        navInitialized = mapControl?.initNavigation(null) ?: true
        mapControl?.setNavigationListener(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        mapControl?.onCreate()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        mapControl?.onStart()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // After destroy, resume is no longer forwarded to the map.
        if (finished) {
            return
        }
        mapControl?.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        mapControl?.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        mapControl?.onStop()
        stopped = true
    }

    /**
     * finished is set first so that late callbacks and timer ticks bail out. Then full navigation
     * is exited, the map is destroyed, queued tasks are dropped, the route timeout is removed from
     * the main handler and the waiting timer is disposed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        finished = true
        mapControl?.exitFullNavigation()
        mapControl?.onDestroy()
        if (!routePoints.isNullOrEmpty()) {
            routePoints?.toMutableList()?.clear()
        }
        pendingTasks.clear()
        cancelRouteTimeout()
        // Nulling the controller turns every later mapControl? call into a no-op.
        mapControl = null
        stopWaiting()
    }

    fun setTrafficEnabled(enabled: Boolean) {
        mapControl?.setTrafficEnabled(enabled)
    }

    /**
     * Stops the countdown and removes the waiting markers, with a second pass 1.5 s later.
     */
    fun resetWaiting() {
        stopWaiting()
        //清空Marker
        clearMarkers(true)
    }

    fun setNavListener(listener: NavStateListener) {
        this.navListener = listener
    }

    fun isNavigating(): Boolean = navigating

    /**
     * Requires a cached location, otherwise it shows a toast and returns. The saved
     * nav_setting_config chooses the navigator and defaults to INSIDE. Built-in navigation starts
     * only once a route end point is known. External apps get the current location as start and
     * endPoint as end in GCJ02, and onSuccess(false) is called right after the launch.
     */
    fun startNavigation(ctx: Context, onSuccess: (isInside: Boolean) -> Unit) {
        val currentLocation = SessionStateCache.instance.location
        if (currentLocation == null) {
            ToastHelper.show(ctx.getString(R.string.str_err_current_location))
            return
        }
        val navSetting = SPUtil.getObject("nav_setting_config", NavSettingConfig::class.java)
        val navType = navSetting?.navType ?: NavType.INSIDE
        if (navType == NavType.INSIDE) {
            endPoint?.let { beginFullNavigation(onSuccess) }
        } else {
            NavigationConfig.startLat = currentLocation.latitude
            NavigationConfig.startLon = currentLocation.longitude
            NavigationConfig.startPoiName = currentLocation.aoiName
            NavigationConfig.endLat = endPoint?.lat
            NavigationConfig.endLon = endPoint?.lon
            NavigationConfig.endPoiName = ""
            NavigationConfig.mode = Coordinate.GCJ02
            if (navType == NavType.BAIDU && IntentUtil.hasPackageInstalled(ctx,
                    "com.baidu.BaiduMap")) {
                LogUtil.d(TAG, "--->拉起百度导航")
                SpeechManager.setBarrierForScene(Scene.Navigation)
                ExternalNavigator.launchBaidu(ctx, NavigationConfig) {
                    ToastHelper.show("拉起百度导航失败")
                }
                onSuccess(false)
            } else if (navType == NavType.GAODE && IntentUtil.hasPackageInstalled(ctx,
                    "com.autonavi.minimap")) {
                LogUtil.d(TAG, "--->拉起高德导航")
                SpeechManager.setBarrierForScene(Scene.Navigation)
                ExternalNavigator.launchGaode(ctx, NavigationConfig) {
                    ToastHelper.show("拉起高德导航失败")
                }
                onSuccess(false)
            } else {
                // When the chosen app is not installed, the dialog's action falls back to built-in
                // navigation; ctx must be an Activity here or the cast throws ClassCastException.
                DialogHelper.show(ctx as Activity,
                    ctx.getString(R.string.str_nav_application_uninstalled),
                    ctx.getString(R.string.str_i_known)) {
                    beginFullNavigation(onSuccess)
                }
            }
        }
    }

    /**
     * Refused after arrival. Otherwise it starts full navigation, hides the marker and calls
     * callBack(true) to signal built-in navigation.
     */
    private fun beginFullNavigation(callBack: (isInside: Boolean) -> Unit) {
        if (arrived) {
            ToastHelper.show("您已到达指定地点附近，请联系乘客！")
            return
        }
        mapControl?.startFullNavigation()
        mapControl?.setMarkerVisible(markerId ?: "", false)
        callBack(true)
    }

    /**
     * Only removes the posted Runnable from the main handler; the task's own cancelled flag is
     * left unchanged.
     */
    private fun cancelRouteTimeout() {
        routeTimeoutTask?.let {
            GlobalTool.getMainHandler().removeCallbacks(it)
        }
    }

    /**
     * Clearing the composite disposes the interval, and nulling waitingTimer lets the next
     * startWaitingCountdown create a fresh one.
     */
    private fun stopWaiting() {
        LogUtil.d("等待乘客停止计时")
        disposables.clear()
        waitingTimer = null
    }

    /**
     * Each update is broadcast unchanged as a RouteLineEvent on the default EventBus.
     */
    override fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int) {
        EventBus.getDefault().post(RouteLineEvent(leftDistance, leftTime))
    }

    /**
     * Stored for startWaitingCountdown, which compares elapsed seconds with remainingTime minutes
     * and passes both values to checkRouteLimit.
     */
    override fun onRemainingDistanceAndTime(remainDistance: Int, remainTravelTime: Int) {
        remainingDistance = remainDistance
        remainingTime = remainTravelTime
    }

    override fun onParallelRoad(roadType: RoadInfo) {
    }

    fun onWindowFocusChanged(hasFocus: Boolean) = Unit

    private fun moveToCurrentLocation() {
        val loc = SessionStateCache.instance.location
        if (loc != null) {
            val current = LatLon(
                loc.latitude, loc.longitude
            )
            mapControl?.moveMapToLocation(current, true)
        }
    }

    override fun getCacheLatLon(): LatLon? {
        val loc = SessionStateCache.instance.location
        return loc?.let { LatLon(it.latitude, it.longitude) }
    }

    /**
     * Only 1 and 2 change the stored state; any other value re-reports the previous state, which
     * starts at -1 and so reports false.
     */
    override fun onZoomStatusChanged(zoomStatus: Int) {
        if (zoomStatus == 1) {
            this.zoomStatus = 1
        } else if (zoomStatus == 2) {
            this.zoomStatus = 2
        }
        navListener?.onZoomStateChanged(this.zoomStatus == 1)
    }

    /**
     * 算路并开启轻导航，地图或导航未就绪时先缓存任务
     */
    fun startLightNavigation(start: LatLon?, end: LatLon?) {
        // The earlier timeout is removed first, so only the newest request can fire one.
        cancelRouteTimeout()
        // Before readiness the call is queued with the same arguments and replayed from
        // onMapLoaded.
        if (!navInitialized || !mapLoaded) {
            pendingTasks.putIfAbsent(PREPARED_TASK_START_LIGHT_NAV) { startLightNavigation(start, end) }
            return
        }
        // After 15 s the task reports onRouteCalculated(null) unless a success cancels it; the
        // failure paths do not cancel it.
        val timeoutTask = RouteTimeoutTask(navListener)
        routeTimeoutTask = timeoutTask
        mapControl?.showRoute(false)
        GlobalTool.getMainHandler().postDelayed(timeoutTask, ROUTE_TIME_OUT)
        withStartAndEnd(start, end, { mStart, mEnd ->
            startPoint = mStart
            endPoint = mEnd
            LogUtil.e("OrderMapControl#startLightNavigation 开始算路")
            mapControl?.exitLightNavigation()
            // The fourth argument is 1 while status is 2 or less (a null status counts as 1),
            // otherwise -1.
            mapControl?.calculateRoute(mStart, mEnd, null,
                if ((status ?: 1) <= 2) 1 else -1,
                object : CalculateRouteCallback {
                    override fun onCalculateRouteFail(error: String?) {
                        LogUtil.e("OrderMapControl#startLightNavigation 算路失败")
                        LogServer.log(LogEntry(
                            TAG, "订单编号：$orderNo"
                                    + "\n 错误信息：$error "
                        ))
                        navListener?.onRouteFailed()
                    }

                    override fun onCalculateRouteSuccess(routeList: List<NavRoute>?) {
                        if (routeList == null || routeList.isEmpty()) {
                            navListener?.onRouteFailed()
                            return
                        }
                        // 选择的路线
                        var selectRoute: NavRoute? = null
                        // 选择的路线索引
                        var selectIndex: Int = 0
                        // 预估距离（公里）能转换成double时，选择与预估距离相差最小的路线
                        predictDistance?.toDoubleOrNull()?.let { predict ->
                            var diff = Double.MAX_VALUE
                            // Example: a predictDistance of "5.2" means 5200 m; routes of 4800,
                            // 5300 and 6000 m differ by 400, 100 and 800, so index 1 is chosen. On
                            // a tie the earlier route is kept because only a strictly smaller
                            // difference wins.
                            routeList.forEachIndexed { index, navRoute ->
                                val cur = abs(navRoute.distance - predict * 1000)
                                if (cur < diff) {
                                    diff = cur
                                    selectRoute = navRoute
                                    selectIndex = index
                                }
                            }
                        }
                        // Without a parsable prediction, newList keeps the received order,
                        // selectIndex stays 0 and selectRoute stays null.
                        var newList: List<NavRoute> = routeList
                        // 预估距离有效时，线路list按与预估距离的差排序
                        predictDistance?.toDoubleOrNull()?.let { predict ->
                            newList = routeList.sortedWith { o1: NavRoute, o2: NavRoute ->
                                compareValues(abs(o1.distance - predict * 1000), abs(o2.distance - predict * 1000))
                            }
                        }
                        //获取第一条线路
                        val navRoute: NavRoute = newList.firstOrNull() ?: run {
                            navListener?.onRouteFailed()
                            return
                        }
                        // Only for status 3 are the prediction, the chosen distance and every
                        // candidate's distance in km logged to LogServer.
                        if (status == 3) {
                            val realDis = navRoute.distance / 1000.0
                            val dis = routeList.joinToString(", ") {
                                String.format("%.2f", it.distance / 1000.0) + "km"
                            }
                            LogServer.log(LogEntry(
                                TAG,
                                "订单编号：$orderNo" + "\n 预估距离：$predictDistance" + "km, " +
                                        "选择线路距离：${
                                            String.format("%.2f",
                                                realDis)
                                        }km,, " +
                                        "所有线路距离：["
                                        + dis + "] \n" +
                                        " 线路规划数：${routeList.size}, " +
                                        "选择线路索引：$selectIndex"
                            ))
                        }
                        LogUtil.e("OrderMapControl#startLightNavigation 算路成功")
                        // The first route of the sorted list is the same one picked by the loop
                        // above, so the event reports the chosen route's whole metres and its time
                        // divided by 60.
                        val distance = navRoute.distance.toInt()
                        val time = navRoute.time / 60
                        EventBus.getDefault().post(RouteLineEvent(distance, time))
                        // The route event has already been posted even after destroy; only the
                        // timeout cancel, map update and listener call below are skipped.
                        if (finished) {
                            return
                        }
                        // 算路成功，取消超时检测
                        routeTimeoutTask?.cancel()
                        cancelRouteTimeout()
                        routePoints = navRoute.points
                        // A new route resets arrival so that beginFullNavigation and showRoute
                        // accept it again.
                        arrived = false
                        mapControl?.startLightNavigation(selectIndex, selectRoute?.routeId)
                        // The listener receives the list sorted by nearness to the prediction, so its
                        // order can differ from the index passed just above.
                        navListener?.onRouteCalculated(newList)
                    }
                })
        }, {
            // Runs when withStartAndEnd takes its second branch and is reported as a route
            // failure.
            LogUtil.e("OrderMapControl#startLightNavigation 算路失败")
            navListener?.onRouteFailed()
        })
    }

    /**
     * The task is removed before it is invoked, so a task that queues itself again under the same
     * key is stored again rather than lost.
     */
    private fun runPendingTask(key: String) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        LogUtil.d(TAG, "OrderMapControl#pending task queue：${pendingTasks.size}")
        val runnable = pendingTasks.remove(key)
        LogUtil.d(TAG, "OrderMapControl#schedule task->：$runnable")
        runnable?.invoke()
    }

    /**
     * Does nothing during navigation. After arrival it hides the route and recentres instead of
     * recalculating.
     */
    fun showRoute(startNode: LatLon, endNode: LatLon) {
        if (isNavigating()) {
            return
        }
        if (arrived) {
            mapControl?.showRoute(false)
            moveToCurrentLocation()
        } else {
            withBothPoints(startNode, endNode) { startP, endP ->
                this.startLightNavigation(startP, endP)
            }
        }
    }

    /**
     * Only 1 and 2 are forwarded to the map; other values are ignored.
     */
    fun switchMainRoad(roadType: Int) {
        if (roadType == 1) {
            mapControl?.switchMainRoad(1)
        } else if (roadType == 2) {
            mapControl?.switchMainRoad(2)
        }
    }

    /**
     * Like switchMainRoad, only bridge types 1 and 2 are forwarded.
     */
    fun switchBridge(bridgeType: Int) {
        if (bridgeType == 1) {
            mapControl?.switchBridge(1)
        } else if (bridgeType == 2) {
            mapControl?.switchBridge(2)
        }
    }

    /**
     * Fits the route polyline when points exist, otherwise the two endpoints. A null rect means
     * zero padding. Nothing happens after destroy or before the map has loaded.
     */
    fun autoZoom(paddingRect: Rect? = null) {
        if (finished) {
            return
        }
        if (!mapLoaded){
            LogUtil.e("OrderMapControl#autoZoom 地图未加载完成")
            return
        }
        val rect = paddingRect ?: Rect(0, 0, 0, 0)
        routePoints.ifPointsPresent({
            mapControl?.scaleToBestNavView(it, rect)
        }, {
            withBothPoints(startPoint, endPoint) { start, end ->
                mapControl?.scaleToBestNavView(listOf(start, end), rect)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun startWaitingCountdown(latLon: LatLon?, driverArriveTime: String) {
        if (latLon == null) return
        // A timer is created only while waitingTimer is null; stopWaiting clears it. A running
        // timer is reused as-is, along with the latLon and arrival time captured by its lambda.
        if (waitingTimer == null) {
            // The interval ticks at once and then every second.
            waitingTimer = Observable.interval(0, 1, TimeUnit.SECONDS).subscribe {
                if (finished) {
                    stopWaiting()
                    return@subscribe
                }
                if (markerView == null) {
                    markerView = View.inflate(mCtx,
                        R.layout.layout_arrived_start_point, null)
                }
                val tvWaitingTime = markerView?.findViewById<TextView>(R.id.tv_waiting_time)
                // Elapsed waiting seconds are current server time minus the parsed arrival stamp,
                // divided by 1000.
                val arrivedDriverTimeStamp = ConvertHelper.str2Long(driverArriveTime,
                    VenusTimeManager.INSTANCE.getServerTime())
                // 已经过的时间
                val waitingTime = (VenusTimeManager.INSTANCE.getServerTime() - arrivedDriverTimeStamp) / 1000
                // Example: 3725 s gives 62 min 5 s. From 6000 s on, minutes pass 99, so the
                // display is capped at 99:59 and the timer stops.
                var min: Long = waitingTime / 60
                val sec: Long
                if (min > 99) {
                    stopWaiting()
                    min = 99
                    sec = 59
                } else {
                    sec = waitingTime % 60
                }
                // View and marker updates are posted to the main handler because the interval
                // ticks on an RxJava background scheduler.
                GlobalTool.getMainHandler().post {
                    tvWaitingTime?.text = String.format(
                        mCtx.getString(R.string.str_waiting_time_format),
                        min, sec)
                    markerView?.let {
                        // The new marker is added before the old ones are removed, then becomes
                        // the only tracked id, anchored at 0, 100.
                        val mark = mapControl?.addMarkerFromView(latLon, it, null)
                        clearMarkers(false)
                        markerIds.add(mark)
                        mapControl?.setMarkerAnchor(mark ?: "",
                            0f, 100f)
                    } ?: clearMarkers(false)
                }
                // Example: a remainingTime of 5 sets a 300 s threshold. From then on
                // checkRouteLimit decides on each tick whether auto refresh stays on, and a false
                // result stops further checks. With no business logic it stays true.
                if (waitingTime >= remainingTime * 60L && autoRefreshEnabled) {
                    GlobalTool.getMainHandler().post {
                        // 业务逻辑判断是否可以自动刷新
                        autoRefreshEnabled =
                            businessLogic?.checkRouteLimit(
                                remainingDistance, remainingTime) ?: true
                    }
                }
            }
        }
        // Adding the timer to disposables lets stopWaiting and onDestroy dispose it.
        waitingTimer?.let {
            disposables.add(it)
        }
    }

    /**
     * Non-null while a countdown subscription exists; only stopWaiting resets it.
     */
    private var waitingTimer: Disposable? = null

    /**
     * Marks arrival, leaves full navigation without restarting light navigation, then runs the
     * close handling.
     */
    override fun onArriveDestination() {
        arrived = true
        switchToLightNavigation()
        onNavClose()
    }

    /**
     * After arrival only the exit happens, so the map is left without active navigation.
     */
    fun switchToLightNavigation() {
        mapControl?.exitFullNavigation()
        if (!arrived) {
            mapControl?.startLightNavigation()
        }
    }

    override fun onNavStart() {
        navigating = true
    }

    /**
     * Notifies the listener and shows again the marker that beginFullNavigation hid.
     */
    override fun onNavClose() {
        navigating = false
        navListener?.onNavFinished()
        mapControl?.setMarkerVisible(markerId ?: "", true)
    }

    /**
     * With reCheck true, a second pass after 1500 ms removes any ids added in the meantime, such
     * as by a timer tick that was already posted.
     */
    private fun clearMarkers(reCheck: Boolean) {
        markerIds.forEach {
            val id = it ?: ""
            mapControl?.removeMarker(id)
        }
        markerIds.clear()
        // 延迟后再检查一次是否还有未清除的标记
        if (reCheck) {
            GlobalTool.getMainHandler().postDelayed({
                if (markerIds.isNotEmpty()) {
                    clearMarkers(false)
                }
            }, 1500)
        }
    }

    /**
     * The listener is held through a SoftReference, so nothing is reported once it has been
     * collected.
     */
    class RouteTimeoutTask(listener: NavStateListener?) : Runnable {
        private val listenerRef = SoftReference(listener)
        private var cancelled = false
        override fun run() {
            if (!cancelled) {
                listenerRef.get()?.onRouteCalculated(null)
            }
        }

        fun cancel() {
            cancelled = true
        }
    }

    companion object {
        private const val TAG = "OrderMapControl"
        /**
         * Key under which a deferred startLightNavigation waits for onMapLoaded.
         */
        private const val PREPARED_TASK_START_LIGHT_NAV = "start_light_navigation"
        private const val ROUTE_TIME_OUT = 15000L
    }
}
