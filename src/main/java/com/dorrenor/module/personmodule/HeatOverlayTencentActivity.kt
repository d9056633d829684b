/*
 * Shows a map of heat areas around the map's camera center and lets the user drive there with
 * turn-by-turn guidance. initNavigator builds the navigator, its view layer and the map handle.
 * When the map finishes loading, a camera listener is added and the camera moves to the cached
 * location. Each finished camera move outside navigation calls requestHeatData, which starts
 * reverse geocoding, a route search and a heat-area fetch side by side. An atomic counter set to 3
 * lets the last successful callback fill the bottom card, while any failure shows the reload view.
 * startNavigation hides the heat layer and its overlays, and showOverview restores them when
 * guidance stops.
 */
package com.dorrenor.module.personmodule

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.extens.dp
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.extens.toLatLon
import com.torsavio.module.basecommon.response.map.HeatOverlayResponse
import com.torsavio.module.basecommon.tasks.TaskHelper
import com.dorrenor.widget.toast.ToastHelper
import com.tencent.lbssearch.HttpResponseListener
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.map.fusionlocation.model.TencentGeoLocation
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.sdk.utilities.visualization.aggregation.AggregationOverlay
import com.tencent.map.sdk.utilities.visualization.datamodels.WeightedLatLng
import com.tencent.navix.api.NavigatorZygote
import com.tencent.navix.api.config.BitmapCreator
import com.tencent.navix.api.config.LocatorStyleConfig
import com.tencent.navix.api.config.RouteMarkerStyleConfig
import com.tencent.navix.api.layer.NavigatorLayerRootDrive
import com.tencent.navix.api.layer.NavigatorViewStub
import com.tencent.navix.api.location.GeoLocationObserver
import com.tencent.navix.api.location.LocationApi
import com.tencent.navix.api.map.MapApi
import com.tencent.navix.api.model.NavDriveRoute
import com.tencent.navix.api.model.NavError
import com.tencent.navix.api.model.NavMode
import com.tencent.navix.api.model.NavRoutePlan
import com.tencent.navix.api.model.NavRouteReqParam
import com.tencent.navix.api.model.NavSearchPoint
import com.tencent.navix.api.model.NavTTSInfo
import com.tencent.navix.api.navigator.NavigatorDrive
import com.tencent.navix.api.observer.SimpleNavigatorDriveObserver
import com.tencent.navix.api.plan.DriveRoutePlanOptions
import com.tencent.navix.api.plan.DriveRoutePlanRequestCallback
import com.tencent.navix.api.plan.RoutePlanRequester
import com.tencent.navix.ui.NavigatorLayerViewDrive
import com.tencent.navix.ui.api.config.EnlargedMapUIConfig
import com.tencent.navix.ui.api.config.ViewMarginConfig
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polygon
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions
import com.bralevex.library.HeatColor
import com.bralevex.library.LocationHelper
import com.bralevex.library.DimenUtil
import com.bralevex.library.MathUtil
import com.bralevex.library.OrderViewModel
import com.bralevex.library.SessionStateCache
import com.bralevex.library.StatusBarHelper
import com.bralevex.library.setOnSingleClick
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.base.ConvertUtil
import java.math.BigDecimal
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The router path below is the name other modules use to open this screen through the router
 * library.
 */
@Route(path = "/person/heat_overlay")
class HeatOverlayTencentActivity : BaseKoinActivity() {

    /**
     * Stays null until initNavigator copies it from the navigator layer root, so every mapApi?.
     * call made before that does nothing.
     */
    private var mapApi: MapApi? = null
    private var heatOverlayLayer: AggregationOverlay? = null // 聚合热力图图层
    /**
     * Set only by a successful searchDriveRoute callback and cleared by each requestHeatData.
     * startNavigation does nothing while it is null, and showRouteInfo dereferences it with !!
     * because onRequestsFinished has already checked it.
     */
    private var route: NavRoute? = null
    /**
     * Replaced on every location update. startNavigation removes it and sets it to null so that
     * only the navigator's car locator marks the position during guidance.
     */
    private var myLocationMarker: Marker? = null // 定位图标

    private var navigatorLayerRoot: NavigatorLayerRootDrive? = null
    private var navigator: NavigatorDrive? = null
    /**
     * Null while the current reverse geocode is pending or after it has failed. requestHeatData
     * clears it at the start of each round.
     */
    private var currentAddress: String? = null // 当前地址
    private var navigatorLayerView: NavigatorLayerViewDrive? = null
    /**
     * Assigned near the end of initNavigator. reverseGeocode uses it, so heat requests depend on
     * initNavigator having run first.
     */
    private lateinit var tencentSearch: TencentSearch
    private var locationApi: LocationApi? = null
    private val orderViewModel by lazy { getViewModel(OrderViewModel::class.java) }
    /**
     * Counts the requests of the current heat round that have not yet succeeded. requestHeatData
     * resets it to 3, and each successful callback decrements it through onRequestsFinished.
     */
    private val pendingCount = AtomicInteger(0) // 记录需要等待的异步方法
    /**
     * Keyed by each polygon's toString() so that clearPolygons can find and remove every polygon
     * drawn for the last response.
     */
    private val polygons = ConcurrentHashMap<String, Polygon?>() // polygon集合
    /** 地图相机画面改变监听 */
    private val cameraChangeListener = object : TencentMap.OnCameraChangeListener {

        // Runs once the camera settles. It replays the locate animation and refreshes heat data
        // only when a navigator exists and is not navigating, so camera moves during guidance
        // start no requests.
        override fun onCameraChangeFinished(position: CameraPosition?) {
            if (position == null || position.target == null) return
            findViewById<LottieAnimationView>(R.id.anim_locate)?.playAnimation()
            navigator?.run {
                if (!isNavigating) {
                    requestHeatData()
                }
            }
        }

        // Left empty, so intermediate frames of a drag or animation start no work and only the
        // finished move counts.
        override fun onCameraChange(position: CameraPosition?) {
        }
    }
    /** 地图加载完毕回调 */
    private val mapLoadedCallback = TencentMap.OnMapLoadedCallback {
        // The listener is added before relocate, so the camera move made by relocate can reach
        // onCameraChangeFinished and start the first heat request.
        mapApi?.addOnCameraChangeListener(cameraChangeListener)
        relocate()
    }
    /** 定位信息监听 */
    private val locationObserver = object : GeoLocationObserver() {

        // A null update, or one without an inner location, is ignored and the previous marker
        // stays on the map.
        override fun onGeoLocationChanged(location: TencentGeoLocation?) {
            super.onGeoLocationChanged(location)
            if (location == null) return
            val loc = location.location ?: return
            // Both branches draw a new marker, and the else branch first removes the old one, so
            // the map holds at most one custom position marker.
            if (myLocationMarker == null) {
                addLocationMarker(loc)
            } else {
                myLocationMarker?.remove()
                addLocationMarker(loc)
            }
        }

        private fun addLocationMarker(location: TencentLocation) {
            // The icon bitmap is decoded again on each update, and the marker is rotated by the
            // location's direction. If mapApi is null the field becomes null, and the next update
            // takes the first branch.
            myLocationMarker = mapApi?.addMarker(
                MarkerOptions(LatLng(location.latitude, location.longitude))
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.ic_my_position
                            )
                        )
                    )
                    .rotation(location.direction.toFloat())
            )
        }

    }
    /** 导航时的监听 */
    private val navigatorObserver = object : SimpleNavigatorDriveObserver() {

        // When guidance ends, for whatever reason, showOverview brings back the heat screen and
        // restarts location tracking.
        override fun onDidStopNavigation() {
            super.onDidStopNavigation()
            showOverview()
        }

        // Spoken instructions from the navigator are passed to the speech manager under the
        // navigation scene. A null info is skipped.
        override fun onPlayTTS(info: NavTTSInfo?) {
            super.onPlayTTS(info)

            info?.let {
                SpeechManager.speak(it.content, Scene.Navigation)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_heat_tt
    }

    /**
     * initNavigator sets up the map, the navigator and the location observer. The map-loaded
     * callback it registers is what starts the first camera move and heat request.
     */
    override fun initView() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent), -1)
        TaskHelper.start(BaseApplication.appContext)
        initNavigator()
    }

    /**
     * Left empty because loading is driven by the map-loaded callback and by camera events, not by
     * this hook.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * 绘制热力区域
     */
    private fun drawHeatAreas(response: HeatOverlayResponse) {
        // Previous overlays are removed first, so each response replaces the drawn areas instead
        // of adding to them.
        clearPolygons() // 清理聚合热力图和绘制的重叠图层
        val colorizedPoints = ArrayList<WeightedLatLng>()
        var circleRadius = 2000.0 // 默认值（避免异常时为 0）
        // Areas with a null vertex string, or with no vertex that parses, are skipped without
        // drawing.
        response.area?.forEach { heat ->
            val areaParam = heat.vertex ?: return@forEach
            val vertexList = parseVertices(areaParam)
            if (vertexList.isEmpty()) return@forEach

            // 记录地图中心所在区域的订单数
            if (orderViewModel.demandCount == -1) {
                // requestHeatData resets demandCount to -1. The first area whose polygon contains
                // the camera center sets it, using 0 for a null count. Later areas are no longer
                // checked because the value is no longer -1. If no area contains the center, the
                // value stays -1.
                mapApi?.cameraPosition?.target?.let { currentTarget ->
                    if (isPointInPolygon(currentTarget, vertexList)) {
                        orderViewModel.demandCount = heat.demandCount ?: 0
                    }
                }
            }

            // 用 vertexList 计算半径
            if (circleRadius == 2000.0) {
                circleRadius = calculateRadius(vertexList)
            }

            // 计算多边形重心
            val center = computeCentroid(vertexList)

            // 放入加权点：用等级的比例权重
            val weight = (heat.heatLv - 1).toDouble() / (4 - 1).toDouble() // lv=1→0, lv=4→1
            // The weight maps heat levels 1..4 onto 0..1. For example, level 3 gives (3-1)/(4-1) ≈
            // 0.667, and levels outside 1..4 fall outside that range.
            colorizedPoints.add(WeightedLatLng(center, weight))

            // 绘制多边形区域
            drawPolygon(vertexList, heat)
        }
    }

    /**
     * 初始化导航
     */
    private fun initNavigator() {
        // 创建Navigator
        navigator =
            NavigatorZygote.with(applicationContext).navigator(NavigatorDrive::class.java)
        // 创建导航界面层
        findViewById<NavigatorViewStub>(R.id.navigator_view_stub).setTravelMode(NavRouteReqParam.TravelMode.TravelModeDriving)
        // Travel mode is set on the stub before inflate, and navigatorView is read from the stub
        // only after inflate has created it.
        findViewById<NavigatorViewStub>(R.id.navigator_view_stub).inflate()
        // 创建导航界面层
        navigatorLayerRoot =
            findViewById<NavigatorViewStub>(R.id.navigator_view_stub).navigatorView as NavigatorLayerRootDrive?
        navigatorLayerView = NavigatorLayerViewDrive(this).apply {
            // Enlarged-map margins and the extra top margin are given in dp and converted to
            // pixels by the dp extension.
            this.setEnlargedMapUIConfig(
                EnlargedMapUIConfig.builder().setMargins(0,
                    10f.dp,
                    10f.dp
                ).build()
            )
            this.setViewMarginConfig(
                ViewMarginConfig.Builder()
                    .setExtraMarginTop(30f.dp).build()
            )
        }
        // 添加
        navigatorLayerRoot?.apply {
            addViewLayer(navigatorLayerView)
            // This copies the map handle from the layer root into the activity field. All later
            // map configuration and overlay calls go through it.
            this@HeatOverlayTencentActivity.mapApi = this.mapApi
            // Rotation and tilt gestures are turned off, and the built-in my-location layer is
            // disabled because locationObserver draws its own marker.
            mapApi?.uiSettings?.setRotateGesturesEnabled(false)
            mapApi?.uiSettings?.setTiltGesturesEnabled(false)
            mapApi?.setMyLocationEnable(false)
            mapApi?.uiSettings?.apply {
                setLogoPositionWithMargin(
                    1,
                    0,
                    145f.dp,
                    0,
                    55f.dp
                )
                setScaleViewFadeEnable(true)
                setScaleViewPositionWithMargin(0, 0, 142f.dp, 118f.dp, 0)
            }
            // The same car drawable serves as the locator both normally and when the GPS signal is
            // weak, with the compass enabled.
            setLocatorStyleConfig(
                LocatorStyleConfig.builder().setCompassEnable(true)
                    .setDayLocatorStyle(
                        LocatorStyleConfig.LocatorStyle.builder().setLocator(
                            BitmapCreator.ResourceBitmapCreator(R.drawable.ic_locator_car)
                        )
                            .setLocatorForWeakGps(
                                BitmapCreator.ResourceBitmapCreator(
                                    R.drawable.ic_locator_car
                                )
                            )
                            .build()
                    ).build()
            )
            // 地图加载完毕时的监听
            mapApi?.addOnMapLoadedCallback(mapLoadedCallback)
            // This is the initial destination marker style. showOverview later switches it to null
            // bitmaps, and startNavigation sets this drawable again.
            setRouteMarkerStyleConfig(
                RouteMarkerStyleConfig.builder().setDefaultMarkerOfDest(
                    BitmapCreator.ResourceBitmapCreator(
                        R.drawable.ic_location_ending_point
                    ), BitmapCreator.NullBitmapCreator()
                ).build()
            )
        }
        // 绑定和注册
        navigator?.apply {
            // The navigator is bound to the layer root and its observer is registered. The
            // location observer is added with the value 3000, the same value showOverview uses
            // when it re-adds the observer.
            bindView(navigatorLayerRoot)
            registerObserver(navigatorObserver)
            locationApi = locationApi()
            locationApi?.addLocationObserver(locationObserver, 3000)
        }

        // 初始化TencentSearch
        tencentSearch = TencentSearch(this)
        // 显示开启导航部分
        findViewById<LinearLayout>(R.id.rl_start_nav).visibility = View.VISIBLE
    }

    /**
     * 各条件均满足时回调（使用原子计数保证线程安全）
     */
    private fun onRequestsFinished() {
        // Only the call that brings the counter to 0 continues. For example, after the counter is
        // set to 3, the geocode, route and heat successes take it to 2, 1 and 0, and the third one
        // shows the result. A failed request shows the reload view instead of calling here, so in
        // that round the counter stays above 0.
        if (pendingCount.decrementAndGet() == 0) {
            // The work is posted to the UI thread because views are changed here and the SDK
            // callbacks are not shown to run on it.
            runOnUiThread {
                // This check guards the !! dereferences of route in showRouteInfo. A missing
                // address or route shows the default reload text instead.
                if (currentAddress == null || route == null) {
                    showReloadView(null)
                    return@runOnUiThread
                }
                showRouteInfo()
            }
        }
    }

    /**
     * 判断点是否在多边形内（射线法）
     * @param point 目标点
     * @param polygon 多边形顶点列表
     * @return true=在内部或在边上；false=在外部
     */
    private fun isPointInPolygon(point: LatLng, polygon: List<LatLng>): Boolean {
        // Fewer than three vertices cannot enclose an area, so the point counts as outside.
        if (polygon.size < 3) return false
        var intersectCount = 0
        val n = polygon.size
        for (i in 0 until n) {
            val p1 = polygon[i]
            // The modulo pairs the last vertex with the first, so the closing edge is tested too.
            val p2 = polygon[(i + 1) % n]

            // 如果点在顶点上，直接返回true
            if (point == p1 || point == p2) return true

            // 检查点是否在边的垂直范围内
            if ((p1.latitude - point.latitude) * (p2.latitude - point.latitude) > 0) continue

            // 边的经度差与起点到点的纬度差都接近 0 时视为在边上
            if (Math.abs(p2.longitude - p1.longitude) < 1e-8 && Math.abs(p1.latitude - point.latitude) < 1e-8) {
                // If an edge's longitude span and the point's latitude offset from the edge's
                // first vertex are both within 1e-8, the point is treated as lying on the edge and
                // counts as inside.
                return true
            }

            // 计算交点的经度
            val intersectLng =
                p1.longitude - (p1.latitude - point.latitude) * (p2.longitude - p1.longitude) / (p2.latitude - p1.latitude)

            // 检查交点是否在点的右侧
            if (intersectLng < point.longitude - 1e-8) continue

            // 跳过纬度差接近 0 的边
            if (Math.abs(p2.latitude - p1.latitude) > 1e-8) {
                // 处理交点在点右侧的情况
                if (p1.latitude < point.latitude && p2.latitude > point.latitude && intersectLng > point.longitude + 1e-8) {
                    // A crossing is counted only when the point's latitude lies strictly between
                    // the edge's end latitudes and the crossing lies more than 1e-8 east of the
                    // point. Example with lng/lat square corners (0,0), (1,0), (1,1), (0,1) and
                    // point (0.5,0.5): the east edge crosses at lng 1 and counts, the west edge
                    // crosses at lng 0 and is skipped, and the top and bottom edges fail the
                    // latitude test. One crossing is odd, so the point is inside.
                    intersectCount++
                }
                if (p1.latitude > point.latitude && p2.latitude < point.latitude && intersectLng > point.longitude + 1e-8) {
                    intersectCount++
                }
            }
        }
        // 相交次数为奇数则点在多边形内
        return intersectCount % 2 != 0
    }

    /**
     * 重新定位
     */
    private fun relocate() {
        // With a cached session location, the camera moves there at zoom 13.7. Outside navigation,
        // the finished move reaches the camera listener and refreshes heat data.
        val mLocation = SessionStateCache.instance.location
        mLocation?.let {
            val location = it.toLatLon()
            moveCameraTo(location)
        } ?: run {
            LocationHelper.get().start()
            // Retries every 1000 ms until SessionStateCache holds a location or the screen is
            // destroyed. start is called again on each retry.
            GlobalTool.getMainHandler().postDelayed({
                if (!isDestroyed) relocate()
            }, 1000)
        }
    }

    /**
     * 开始导航
     */
    private fun startNavigation() {
        // Does nothing until a route search in the current round has succeeded.
        route?.let {
            navigatorLayerRoot?.setRouteMarkerStyleConfig(
                RouteMarkerStyleConfig.builder()
                    .setDefaultMarkerOfDest(
                        BitmapCreator.ResourceBitmapCreator(R.drawable.ic_location_ending_point),
                        BitmapCreator.NullBitmapCreator()
                    )
                    .build()
            )
            navigatorLayerRoot?.setNavMode(NavMode.MODE_2D_TOWARDS_NORTH)
            // Guidance starts on the routeId copied from the first planned route in
            // searchDriveRoute.
            navigator?.startNavigation(it.routeId)
            // The heat panel is hidden and the drawn overlays are removed so that only navigation
            // content stays on the map.
            val heatLayer = findViewById<ConstraintLayout>(R.id.heat_layer)
            heatLayer.visibility = View.GONE
            // 清理聚合热力图和绘制的重叠图层
            clearPolygons()
            // Stopping the custom location updates and dropping the marker leaves the navigator's
            // car locator as the only position icon. showOverview re-adds the observer afterward.
            locationApi?.removeLocationObserver(locationObserver)
            myLocationMarker?.remove()
            myLocationMarker = null
        }
    }

    /**
     * 根据顶点计算半径
     */
    private fun calculateRadius(vertices: List<LatLng>): Double {
        // Fewer than six vertices fall back to 2000 m. Otherwise the result is the first edge
        // length times √3, so a 1000 m first edge gives about 1732 m.
        if (vertices.size < 6) return 2000.0 // 默认半径

        // 相邻两顶点的距离乘以 √3
        val side = distanceMeters(vertices[0], vertices[1])
        return side * sqrt(3.0)
    }

    /**
     * 填充颜色配置
     */
    private fun fillColorForHeatLevel(heatLv: Int): Int = when (heatLv) {
        // Level 1 and every level other than 2 to 4 get the default color.
        1 -> HeatColor.levelDefault()
        2 -> HeatColor.level2()
        3 -> HeatColor.level3()
        4 -> HeatColor.level4()
        else -> HeatColor.levelDefault()
    }

    /**
     * 停止导航后的展示
     */
    private fun showOverview() {
        // The destination marker is set to null bitmaps and overlays are cleared, and the custom
        // position marker's observer comes back. relocate then moves the camera, and heat data is
        // reloaded once navigation is no longer active.
        navigatorLayerRoot?.setNavMode(NavMode.MODE_OVERVIEW)
        navigatorLayerRoot?.setRouteMarkerStyleConfig(
            RouteMarkerStyleConfig
                .builder()
                .setDefaultMarkerOfDest(
                    BitmapCreator.NullBitmapCreator(),
                    BitmapCreator.NullBitmapCreator()
                )
                .build()
        )
        val heatLayer = findViewById<ConstraintLayout>(R.id.heat_layer)
        heatLayer.visibility = View.VISIBLE
        mapApi?.clearAllOverlays()
        locationApi?.addLocationObserver(locationObserver, 3000)
        relocate()
    }

    /**
     * 移动地图到指定位置
     */
    private fun moveCameraTo(position: LatLon) {
        // The zoom level is fixed at 13.7 for every relocation, and the app's LatLon is converted
        // to the map's LatLng.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(position.lat, position.lon), 13.7f)
        mapApi?.moveCamera(cameraUpdate)
    }

    /**
     * 显示重新加载视图
     */
    private fun showReloadView(msg: String?) {
        // A null or empty message shows the resource text with a color span from character 7 to
        // the end, so that string must be at least 7 characters long. Any other message is shown
        // as plain text with no span.
        if (msg.isNullOrEmpty()) {
            val content = getString(R.string.str_heat_overlay_load_err)
            val spannableString = SpannableString(content)
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_07AFFF))
            spannableString.setSpan(colorSpan, 7, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.reloadBtn).text = spannableString
        } else {
            findViewById<TextView>(R.id.reloadBtn).text = msg
        }
        val bottomCard = findViewById<ConstraintLayout>(R.id.bottomCard)
        // The bottom card slides in only when it is not already visible, so repeated failures do
        // not restart the animation.
        if (bottomCard.visibility != View.VISIBLE) {
            showBottomCard()
        }
        findViewById<RelativeLayout>(R.id.reloadView).visibility = View.VISIBLE
    }

    /**
     * 计算两点之间的距离[单位：米]
     */
    private fun distanceMeters(point1: LatLng, point2: LatLng): Double {
        // Uses the haversine formula on a sphere with a 6,371,000 m radius. For example, two
        // points 0.01° of latitude apart on one meridian come out about 1112 m apart.
        val earthRadius = 6371000  // 地球半径（米）
        val lat1 = Math.toRadians(point1.latitude)
        val lon1 = Math.toRadians(point1.longitude)
        val lat2 = Math.toRadians(point2.latitude)
        val lon2 = Math.toRadians(point2.longitude)
        val a =
            sin((lat2 - lat1) / 2).pow(2.0) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2.0)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return earthRadius * c
    }

    /**
     * 格式化持续时间
     *
     * 此函数用于将传入的分钟数转换为更易读的小时和分钟组合字符串
     * 如果时间少于一小时，则直接返回分钟数
     *
     * @param minutes 要格式化的时间（分钟）
     * @return 格式化后的字符串，表示小时和分钟的组合
     */
    private fun formatDuration(minutes: Int): String {
        // Examples: 45 gives only the minute format, 120 gives only the hour format with 2, and
        // 125 gives the hour format with 2 followed by the minute format with 5.
        return if (minutes < 60) {
            getString(R.string.str_minute_format, minutes)
        } else {
            val hours = (minutes / 60)
            val remainingMinutes = (minutes % 60)

            getString(R.string.str_hour_format, hours) +
                if (remainingMinutes > 0) getString(
                    R.string.str_minute_format,
                    remainingMinutes
                ) else ""
        }
    }

    /**
     * 搜索路线
     */
    private fun searchDriveRoute(end: LatLng, call: (NavRoute?, Int) -> Unit) {
        // Without a cached session location, no route request is made and call is not invoked.
        val mLocation = SessionStateCache.instance.location
        mLocation?.let {
            val location = it.toLatLon()
            val navPlanOptions = DriveRoutePlanOptions.newBuilder().apply {
                // 是否需要多路径查询
                multiRoute(false)
                // 是否尽量返回短线路？
                preferShortDistance(true)
            }
            navigator?.searchRoute(
                RoutePlanRequester.newBuilder(NavRouteReqParam.TravelMode.TravelModeDriving)
                    .options(navPlanOptions.build()).start(
                        NavSearchPoint(location.lat, location.lon)
                    ).end(NavSearchPoint(end.latitude, end.longitude)).build(),
                object : DriveRoutePlanRequestCallback {
                    override fun onResultCallback(
                        navPlan: NavRoutePlan<NavDriveRoute>?,
                        error: NavError?
                    ) {
                        // An error, a null or empty plan, or an empty converted list all report
                        // (null, -1). Otherwise only the first converted route is passed on, with
                        // code 0.
                        if (error != null) {
                            call(null, -1)
                            return
                        }
                        if (navPlan == null || navPlan.routes.isNullOrEmpty()) {
                            call(null, -1)
                            return
                        }
                        val navRoutes = ArrayList<NavRoute>()
                        val routes = navPlan.routes
                        routes?.forEach {
                            val navRoute = NavRoute()
                            // A null route id becomes an empty string, and a missing time or
                            // distance becomes 0.
                            navRoute.routeId = it?.routeId ?: ""
                            // The SDK time is multiplied by 60 here, and showRouteInfo divides by
                            // 60 again before calling formatDuration, which takes minutes. For
                            // example, 25 becomes 1500 and is shown as 25 minutes.
                            navRoute.time = it?.time?.times(60) ?: 0
                            navRoute.distance = it?.distance ?: 0L
                            navRoutes.add(navRoute)
                        }
                        if (navRoutes.isEmpty()) {
                            call(null, -1)
                            return
                        }
                        call(navRoutes[0], 0)
                    }
                }
            )

        }
    }

    /**
     * 将顶点字符串转换为List<LatLng>
     */
    private fun parseVertices(vertexString: String): List<LatLng> {
        // Spaces are removed, points are separated by '#', and each point is written longitude
        // first, as "lng,lat". For example, "116.1, 39.9#116.2,39.9" gives LatLng(39.9,116.1) and
        // LatLng(39.9,116.2). Entries that do not have exactly two parts, or that hold a
        // non-number, are dropped, so an empty string gives an empty list.
        return vertexString.replace(" ", "").split("#").mapNotNull { point ->
            val coords = point.split(",")
            if (coords.size == 2) {
                try {
                    val (lng, lat) = coords.map { it.toDouble() }
                    LatLng(lat, lng)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    null
                }
            } else null
        }
    }

    /**
     * 展示底部抽屉
     */
    private fun showBottomCard() {
        // The work is delayed 100 ms so the pane has a measured height. It slides up from the
        // larger of that height and 194 dp down to 0 over 500 ms, and the card becomes visible
        // when the animation starts. If the pane is not found, nothing is posted.
        findViewById<ConstraintLayout>(R.id.bottomPane)?.postDelayed({
            val bottomHeight = MathUtil.max(
                findViewById<ConstraintLayout>(R.id.bottomPane)?.measuredHeight ?: 0,
                DimenUtil.dp2px(this, 194.0f).toInt()
            )
            ObjectAnimator.ofFloat(
                findViewById<ConstraintLayout>(R.id.bottomPane),
                View.TRANSLATION_Y,
                bottomHeight.toFloat(),
                0f
            ).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        val bottomCard = findViewById<ConstraintLayout>(R.id.bottomCard)
                        bottomCard.visibility = View.VISIBLE
                    }
                })
                duration = 500
                start()
            }
        }, 100)
    }

    /**
     * 清理聚合热力图和绘制的重叠图层
     */
    private fun clearPolygons() {
        // Removes the aggregation layer and every stored polygon, then empties the map so the next
        // draw starts with no stale entries. drawHeatAreas, startNavigation and onDestroy call it.
        heatOverlayLayer?.remove()
        heatOverlayLayer = null
        for (polygon in polygons.values) {
            polygon?.remove()
        }
        polygons.clear()
    }

    /**
     * 逆地址解析
     */
    private fun reverseGeocode(location: LatLng, call: (String?, Int) -> Unit) {
        val geo2AddressParam =
            Geo2AddressParam(location)
                .setPoiOptions(
                    Geo2AddressParam.PoiOptions().setRadius(100).setPolicy(2)
                )
        tencentSearch.geo2address(
            geo2AddressParam,
            object : HttpResponseListener<BaseObject> {
                // A failure reports -1 to the caller and shows the SDK's message as a toast.
                override fun onFailure(statusCode: Int, msg: String?, t: Throwable?) {
                    call(null, -1)
                    ToastHelper.show(msg)
                }

                override fun onSuccess(statusCode: Int, obj: BaseObject?) {
                    if (obj == null) {
                        call(null, -1)
                        return
                    }
                    val geo2AddressResultObject =
                        obj as Geo2AddressResultObject
                    // The address is stored in the field here and also passed to call, and
                    // requestHeatData's callback assigns the same value again.
                    currentAddress = geo2AddressResultObject.result.address
                    val address = currentAddress
                    if (address != null) {
                        call(address, 0)
                    } else call(null, -1)
                }
            })
    }

    /**
     * 显示车程数据
     */
    private fun showRouteInfo() {
        // Reached only from onRequestsFinished after both the address and the route were checked
        // for null, so the !! on route holds.
        findViewById<RelativeLayout>(R.id.reloadView).visibility = View.GONE
        val bottomCard = findViewById<ConstraintLayout>(R.id.bottomCard)
        if (bottomCard.visibility != View.VISIBLE) {
            showBottomCard()
        }
        findViewById<TextView>(R.id.tv_distance).text = getString(R.string.str_distance_to_heat_area,
            ConvertUtil.convertMeter2String(BigDecimal(route!!.distance))
        )
        findViewById<TextView>(R.id.tv_time_hint).text =
            getString(R.string.str_time_to_heat_area,
                formatDuration(route!!.time / 60)
            )
        findViewById<TextView>(R.id.tv_current_location).setText(currentAddress)
        // The count shows -1 when no heat area in the response contained the camera center.
        findViewById<TextView>(R.id.tv_order_desc).setText("订单数量：" + orderViewModel.demandCount)
    }

    /**
     * 计算中心点
     */
    private fun computeCentroid(points: List<LatLng>): LatLng {
        // Uses the shoelace polygon centroid with longitude as x and latitude as y. For the square
        // (0,0), (1,0), (1,1), (0,1), the area is 1 and the centroid is (0.5, 0.5). A sign flip
        // from the winding order cancels in the division. Vertices with zero area give a
        // non-finite result.
        var area = 0.0
        var cx = 0.0
        var cy = 0.0
        val n = points.size
        for (i in 0 until n) {
            val j = (i + 1) % n
            val f = points[i].longitude * points[j].latitude - points[j].longitude * points[i].latitude
            area += f
            cx += (points[i].longitude + points[j].longitude) * f
            cy += (points[i].latitude + points[j].latitude) * f
        }
        area *= 0.5
        cx /= (6 * area)
        cy /= (6 * area)
        return LatLng(cy, cx)
    }

    /**
     *   绘制多边形
     */
    private fun drawPolygon(vertexList: List<LatLng>, heatOverlay: HeatOverlayResponse.HeatOverlay) {
        // 计算颜色（根据区域热力等级）
        val fillColor = fillColorForHeatLevel(heatLv = heatOverlay.heatLv)
        // Each area is drawn at level 1, clickable, filled by its heat level and outlined with a 1
        // dp white stroke.
        val polygonOptions = PolygonOptions()
            .let {
                it.addAll(vertexList)
                it.level(1)
                it.clickable(true)
                it.fillColor(fillColor)
                it.strokeColor(Color.WHITE)
                it.strokeWidth(1f.dp.toFloat())
                it
            }
        // 添加到地图
        val polygon = mapApi?.addPolygon(polygonOptions)
        // Storing the polygon under its string form is what lets clearPolygons remove it later.
        polygons[polygon.toString()] = polygon
    }

    /**
     * 获取附近热力区域
     */
    private fun requestHeatData() {
        // Without a camera target, the method returns before resetting anything, so the previous
        // round's data stays.
        val location = mapApi?.cameraPosition?.target ?: return
        // The counter is set to the number of requests started below. Each success decrements it
        // once, and the last success shows the route info.
        pendingCount.set(3) // 设置需要等待的异步方法
        currentAddress = null // 清空之前数据
        route = null
        // -1 marks the count as not yet found for drawHeatAreas, which fills it from the area
        // containing the camera center.
        orderViewModel.demandCount = -1
        // 说明：使用回调方式封装异步调用
        // 1. 逆地址解析
        reverseGeocode(location) { address, code ->
            if (code == 0) {
                currentAddress = address
                onRequestsFinished()
            } else {
                // A failure shows the reload view without decrementing, so this round never
                // reaches showRouteInfo. The same applies to the route and heat branches below.
                showReloadView(null)
            }
        }
        // 2、搜索路线
        searchDriveRoute(location) { result, code ->
            if (code == 0) {
                route = result
                onRequestsFinished()
            } else {
                showReloadView(null)
            }
        }
        // 3、获取热力图
        fetchHeatOverlays(location) {
            if (it == 0) {
                onRequestsFinished()
            } else {
                showReloadView(null)
            }
        }
    }

    /**
     * 获取热力图原始数据
     */
    private fun fetchHeatOverlays(location: LatLng, call: (Int) -> Unit) {
        // On success the areas are drawn before call reports 0. This way demandCount is already
        // set from the response when the last decrement can reach showRouteInfo.
        orderViewModel.requestHeat(
            LatLon(location.latitude, location.longitude),
            { response -> // 成功回调
                drawHeatAreas(response)
                call.invoke(0)
            },
            { _ ->
                call.invoke(-1)
            })
    }

    override fun registerListener() {
        findViewById<FrameLayout>(R.id.fl_back)?.setOnSingleClick {
            finish()
        }
        findViewById<LinearLayout>(R.id.rl_start_nav)?.setOnSingleClick {
            startNavigation()
        }
        // Both the relocate button and the reload text rerun relocate. The resulting camera move,
        // not this handler, triggers the new heat request.
        findViewById<Button>(R.id.btn_relocate).setOnSingleClick {
            relocate()
        }
        findViewById<TextView>(R.id.reloadBtn).setOnSingleClick {
            relocate()
        }
        findViewById<CheckBox>(R.id.toggle_traffic).setOnSingleClick {
            // The traffic layer follows the checkbox state as read when the click is handled.
            navigatorLayerRoot?.setTrafficEnabled(findViewById<CheckBox>(R.id.toggle_traffic).isChecked)
        }
        findViewById<Button>(R.id.btn_refresh).setOnSingleClick {
            // Refresh is ignored while the map has no camera target. requestHeatData makes the
            // same check itself.
            mapApi?.cameraPosition?.target ?: return@setOnSingleClick
            requestHeatData()
        }
    }

    /**
     * Each lifecycle callback is forwarded to the navigator layer root so the embedded map view
     * follows the activity's state.
     */
    override fun onResume() {
        super.onResume()
        navigatorLayerRoot?.onResume()
    }

    override fun onPause() {
        super.onPause()
        navigatorLayerRoot?.onPause()
    }

    override fun onStop() {
        super.onStop()
        navigatorLayerRoot?.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        navigatorLayerRoot?.onRestart()
    }

    override fun onStart() {
        super.onStart()
        navigatorLayerRoot?.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown removes the location observer, the map callbacks and the camera listener,
        // destroys the layer, unregisters and unbinds the navigator, stops any active guidance and
        // removes the drawn overlays.
        locationApi?.removeLocationObserver(locationObserver)
        // 移除地图加载完毕的监听
        mapApi?.removeOnMapLoadedCallback(mapLoadedCallback)
        mapApi?.removeOnCameraChangeListener(cameraChangeListener)
        navigatorLayerRoot?.onDestroy()
        navigator?.unregisterObserver(navigatorObserver)
        navigatorLayerRoot?.removeViewLayer(navigatorLayerView)
        navigator?.unbindView(navigatorLayerRoot)
        if (navigator?.isNavigating == true) {
            navigator?.stopNavigation()
        }
        clearPolygons()
    }
}
