/*
 * Keeps one app-wide overlay window that shows the work status and lets the user drag it, or tap
 * it to change status or bring the app to the front. showIfPermitted gates addFloatWindow on
 * overlay permission. addFloatWindow builds the view, ties a new view model to it and adds the
 * window at the last saved position. That view model's LiveData refreshes the status or brings the
 * app task forward. Touches drag the window, snap it to the nearer side edge on release and pass
 * taps to onWindowClicked, which checks location permission and mixed scheduling before
 * handleWorkStatus acts. removeWindow takes the window down, saves its position only if it was
 * dragged, and clears the shared fields.
 */
package com.torsavio.module.business.ui.window

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.MixedSchedulingEvent
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.dorrenor.widget.toast.ToastHelper
import com.bralevex.library.FaceVerifyViewModel
import com.bralevex.library.HealthReportActivityViewModel
import com.bralevex.library.LocationHelper
import com.bralevex.library.LocationPermissionHelper
import com.bralevex.library.PermissionUtil
import com.bralevex.library.ScreenUtil
import com.bralevex.library.SessionStateCache
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.log.LogUtil
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.storage.SPUtil

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus

/**
 * The object keeps the window view and its view model in static fields until removeWindow drops
 * them.
 */
@SuppressLint("StaticFieldLeak")
object FloatWindowManager {
    /**
     * 是否拖过
     */
    private var isDragged = false
    /**
     * windowManager and windowLayout are both set in addFloatWindow and nulled in removeWindow;
     * while either is non-null, addFloatWindow does nothing.
     */
    private var windowManager: WindowManager? = null
    private var windowLayout: SuspendWindowLayout? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var viewModel: HealthReportActivityViewModel? = null
    /**
     * Created from the first AppCompatActivity seen in handleWorkStatus and not cleared by
     * removeWindow, so later taps reuse the same instance.
     */
    private var workStatusViewModel: FaceVerifyViewModel? = null
    private val screenSize = Point()
    /**
     * 悬浮窗边距
     */
    private var edgeMargin = 10f.dpToPx()
    /**
     * Set when the touch listener is installed and subtracted from rawY while dragging, so the
     * layout y sits one status bar height above the raw screen coordinate.
     */
    private var statusBarHeight = 0
    /**
     * 悬浮窗上次保存的左右坐标
     */
    private var savedX =
        SPUtil.getInt("WINDOW_X", edgeMargin)
    /**
     * 悬浮窗上次保存的上下坐标
     */
    private var savedY =
        SPUtil.getInt("WINDOW_Y", 200)

    /**
     * 添加悬浮窗
     */
    @SuppressLint("CheckResult")
    private fun addFloatWindow(context: Context, api: LxApi) {
        // Callers must pass a context that is a LifecycleOwner, because the observers cast it.
        // A window, and the view model it observes, is built only when none exists. removeWindow
        // clears the fields so the next call builds a fresh one.
        if (windowManager == null && windowLayout == null) {
            observeViewModel(context, api)
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowLayout = SuspendWindowLayout(context)
            //设置上下线状态
            refreshStatus()
            windowManager?.defaultDisplay?.getSize(screenSize)
            // The listener reads layoutParams only when touched, so assigning layoutParams after
            // this call is fine.
            setupTouchListener(context)
            layoutParams = WindowManager.LayoutParams()
            // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                layoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                layoutParams?.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            // 设置flag
            layoutParams?.format = PixelFormat.RGBA_8888
            // With LEFT|TOP gravity, x and y are offsets from the top-left corner, which the drag
            // and edge-snap math relies on.
            layoutParams?.gravity = Gravity.LEFT or Gravity.TOP
            // NOT_TOUCH_MODAL passes touches outside the window to windows below it, and
            // NOT_FOCUSABLE leaves key focus with the app underneath.
            layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams?.x = savedX
            layoutParams?.y = savedY
            // If addView throws, the error is only logged and the fields stay set, so later adds
            // are skipped until removeWindow runs.
            try {
                windowManager?.addView(windowLayout, layoutParams)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
            // Reset for each new window, so a window that is never moved does not overwrite the
            // saved position.
            isDragged = false
        }
    }

    /**
     * 监听viewmodel中的数据
     */
    private fun observeViewModel(context: Context, api: LxApi) {
        // Every observer below is bound to the lifecycle of the passed context, so it stops
        // receiving updates when that owner is destroyed.
        viewModel = HealthReportActivityViewModel(
            api
        )
        //订单监听
        viewModel?.orderLiveData?.observe(context as LifecycleOwner) {
            it?.let {
                bringToFront(context)
            }
        }
        //tts开启监听
        viewModel?.ttsEnabledLiveData?.observe(context as LifecycleOwner) {
            refreshStatus()
        }
        //上下线操作监听
        viewModel?.resultLiveData?.observe(context as LifecycleOwner) {
            // The outcome of an online or offline request brings the app forward and shows its
            // message if there is one.
            bringToFront(context)
            it?.msg?.let { msg -> ToastHelper.showMessage(msg, 3) }
        }
        //状态变更监听
        viewModel?.stopWorkLiveData?.observe(context as LifecycleOwner) {
            refreshStatus()
        }
        //错误消息监听
        viewModel?.messageLiveData?.observe(context as LifecycleOwner) {
            bringToFront(context)
            ToastHelper.showMessage(it, 3)
        }
    }

    /**
     * 刷新悬浮窗（刷新悬浮窗的位置）
     */
    private fun applyLayout() {
        // Does nothing before layoutParams exist; runs on each drag move and on each frame of the
        // edge animation.
        layoutParams?.let {
            windowManager?.updateViewLayout(windowLayout, it)
        }
    }

    /**
     * 刷新上下线状态
     */
    fun refreshStatus() {
        // Does nothing when no window exists; runs at creation and whenever the tts or stop-work
        // data changes.
        windowLayout?.setStatus(SessionStateCache.instance.workStatus.state)
    }

    /**
     * 悬浮窗点击事件
     */
    fun onWindowClicked(context: Context) {
        // Read before any permission prompt, so the callback acts on the status as it was at the
        // time of the tap.
        val workStatus = SessionStateCache.instance.workStatus
        //检查位置权限
        if (!PermissionManager.getInstance().hasPermission(context, LocationPermissionHelper.locationPermissions)) {
            bringToFront(context)
            val currentActivity = ActivityLifecycleManager.currentActivity()
            if (currentActivity != null) {
                LocationPermissionHelper.requestLocationPermission(currentActivity, false) {
                    handleWorkStatus(workStatus, context)
                }
            } else
                handleWorkStatus(workStatus, context)
        } else {
            //检查是否开启混班且近期收到混班的时候
            val scheduling = SessionStateCache.instance.getScheduling()
            // The flag key includes the user id, so each user has their own setting; while it
            // holds and alertState is 1, a scheduling event is posted instead of changing status.
            if (scheduling?.alertState == 1 && SPUtil.getBoolean("mixed_scheduling_local" + SessionStateCache.instance.user.uid, true)
            ) {
                bringToFront(context)
                EventBus.getDefault().post(MixedSchedulingEvent())
            } else
                handleWorkStatus(workStatus, context)
        }
    }

    /**
     * 开启服务
     * context context
     */
    fun startSuspendService(context: Context) {
        context.startService(Intent(context, WindowSuspendService::class.java))
    }

    /**
     * 结束服务
     * @param context context
     */
    fun stopSuspendService(context: Context) {
        context.stopService(Intent(context, WindowSuspendService::class.java))
    }

    /**
     * 判断是否具有权限
     */
    fun showIfPermitted(context: Context, api: LxApi, onPermissionListener: OnPermissionListener) {
        // Only a granted overlay permission adds the window; otherwise the listener is told and
        // nothing is created.
        if (PermissionUtil.isGranted(context))
            addFloatWindow(context, api)
        else
            onPermissionListener.onPermissionDenied()
    }

    /**
     * 将应用移到前台，没有任务时移除悬浮窗
     */
    fun bringToFront(context: Context) {
        // The first of this app's tasks is moved to the front; with no task left, the window is
        // removed instead.
        val appTasks = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks
        // 获取当前应用的任务
        if (appTasks.size > 0) {
            try {
                appTasks[0].moveToFront()
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        } else {
            removeWindow()
        }
    }

    /**
     * 设置悬浮窗的触摸监听（拖动、吸边和点击）
     */
    private fun setupTouchListener(context: Context) {
        // These locals are captured by the listener and carry one gesture's state from DOWN
        // through MOVE to UP.
        var downX = 0
        var downY = 0
        var downRawX = 0
        var downRawY = 0
        var targetX = edgeMargin
        var isClick = false
        // A gesture whose movement from DOWN stays under the slop on both axes is still a tap.
        // With a slop of 8 px, a 5 px move keeps isClick true even though the window follows it.
        val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
        statusBarHeight = ScreenUtil.getStatusBarHeight(context)
        windowLayout?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The touch offset inside the view keeps the grabbed point under the
                        // finger during the drag.
                        downX = event.x.toInt()
                        downY = event.y.toInt()
                        downRawX = event.rawX.toInt()
                        downRawY = event.rawY.toInt()
                        isClick = true
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (abs(downRawX - event.rawX) >= touchSlop
                            || abs(downRawY - event.rawY) >= touchSlop
                        ) {
                            isClick = false
                            isDragged = true
                        }
                        // Example: grabbed at x=20 in the view with the finger at rawX 300, the
                        // window's x becomes 280.
                        layoutParams?.x = (event.rawX - downX).toInt()
                        layoutParams?.y = (event.rawY - downY - statusBarHeight).toInt()
                        //将修改的参数传入WindowManager中
                        applyLayout()
                        true
                    }
                    // Release snaps the window to a side edge whether or not it was a tap.
                    MotionEvent.ACTION_UP -> {
                        //todo 增加x和y的边界判断
                        if (windowLayout != null && windowManager != null) {
                            //判断在屏幕左右那边的一半区间
                            targetX = if (layoutParams!!.x + windowLayout!!.measuredWidth / 2 >= windowManager!!.defaultDisplay.width / 2) {
                                // The window's centre is compared with the screen's middle.
                                // Example: width 1080, view 200, x 500 gives 600 ≥ 540, so it
                                // snaps to 1080 − 200 − edgeMargin on the right.
                                windowManager!!.defaultDisplay.width - windowLayout!!.measuredWidth - edgeMargin
                            } else {
                                edgeMargin
                            }
                            animateToEdge()
                        }
                        // isClick is false once any move passed the slop, so a drag never counts
                        // as a tap.
                        if (isClick) {
                            //点击位置在顶部36dp以下时处理悬浮窗点击，否则将应用移到前台
                            if (event.y > 36f.dpToPx()) {
                                //防抖动，点击后有600毫秒不能使用悬浮窗
                                windowLayout?.isEnabled = false
                                // The view is disabled for 600 ms after a tap, so a second quick
                                // tap cannot fire another status change.
                                windowLayout?.postDelayed({ windowLayout?.isEnabled = true },
                                    600L)
                                onWindowClicked(context)
                            } else {
                                //移到前台
                                bringToFront(context)
                            }
                        }
                        // Returns true for a drag and false for a tap.
                        !isClick
                    }
                    else -> {
                        // Other actions, such as CANCEL, are not consumed and do not snap the
                        // window.
                        false
                    }
                }
            }

            /**
             * 悬浮窗自动移动到两个边框上
             */
            private fun animateToEdge() {
                // Animates x from where it is to targetX over half the distance in milliseconds; a
                // 380 px move takes 190 ms.
                val animator = ValueAnimator.ofInt(layoutParams!!.x, targetX)
                animator.duration = (abs(layoutParams!!.x - targetX) / 2).toLong()
                animator.addUpdateListener { animation ->
                    layoutParams?.x = animation.animatedValue as Int
                    applyLayout()
                }
                animator.start()
            }
        })
    }

    fun removeWindow() {
        // Any exception is logged; if removing the view throws, the fields keep their values.
        try {
            windowManager?.run {
                windowLayout?.let {
                    if (isDragged) {
                        // The position is saved only after a drag, and the next addFloatWindow
                        // reuses it through savedX and savedY.
                        savedX = (it.layoutParams as WindowManager.LayoutParams).x
                        savedY = (it.layoutParams as WindowManager.LayoutParams).y
                        SPUtil.putInt("WINDOW_X", savedX)
                        SPUtil.putInt("WINDOW_Y", savedY)
                    }
                    // The view model goes with the window; the next window observes a new one.
                    removeViewImmediate(it)
                    windowManager = null
                    windowLayout = null
                    viewModel = null
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * OFFLINE tries to go online, ONLINE tries to go offline, ON_SERVICE only brings the app
     * forward, and any other state does nothing.
     */
    private fun handleWorkStatus(workStatus: UserEntity.WorkStatus, context: Context) {
        if (workStatus.state == UserEntity.WorkStatus.OFFLINE.state) {//上线
            val currentActivity = ActivityLifecycleManager.currentActivity()
            // An AppCompatActivity is needed to get the view model and to start verification;
            // without one the tap is ignored.
            if (currentActivity == null || currentActivity !is AppCompatActivity)
                return

            if (workStatusViewModel == null) {
                workStatusViewModel = currentActivity.getViewModel(FaceVerifyViewModel::class.java)
            }
            //判断是否需要人脸识别
            workStatusViewModel?.checkFaceVerify { check ->
                if (check.inPenalty) {
                    // A penalty is checked first and only shows its message; if verification is
                    // needed, FaceVerifyAct opens; otherwise location starts and the driver goes
                    // online.
                    ToastHelper.showMessage(check.msg)
                }else if (check.needVerify) {
                    //将应用移到前台
                    bringToFront(context)
                    val intent = Intent(currentActivity, FaceVerifyAct::class.java)
                    intent.putExtra("useTts", true)
                    intent.putExtra("faceAuthorized", check.faceAuthorized)
                    currentActivity.startActivity(intent)
                } else {
                    LocationHelper.get().start()
                    // With a window view model the state is loaded directly; otherwise
                    // ACTION_START goes out on EventBus for subscribers to handle.
                    if (viewModel != null) {
                        viewModel!!.loadDriverState(context, true, false, true)
                    } else {
                        EventBus.getDefault().post(MainAction(MainAction.Action.ACTION_START))
                    }
                }
            }
        } else if (workStatus.state == UserEntity.WorkStatus.ONLINE.state) {//下线
            // Going offline first fetches current orders through the window view model; without
            // one, ACTION_STOP is posted on EventBus.
            if (viewModel != null) {
                viewModel!!.fetchCurrentOrders(context)
            } else {
                EventBus.getDefault().post(MainAction(MainAction.Action.ACTION_STOP))
            }
        } else if (workStatus.state == UserEntity.WorkStatus.ON_SERVICE.state) {
            bringToFront(context)
        }
    }

    /**
     * Called from showIfPermitted when overlay permission is missing.
     */
    interface OnPermissionListener {
        fun onPermissionDenied()
    }
}
