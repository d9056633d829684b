/*
 * Keeps one process-wide location session. It checks GPS and permissions, requests repeating fixes
 * from TLocationManager, and turns each result code into a prompt, a stored and reported fix, or a
 * counted failure. The class is its own LifecycleOwner: init moves it to CREATED, and stop() sends
 * ON_DESTROY, the event the delayed restart and the minute timer are bound to. start() is driven
 * by SessionHub's pauseState and guarded by isStarted. Restarts come from more than 20 failures,
 * more than 60 repeated identical fixes, or a stored fix older than a minute.
 */
package com.bralevex.library

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.log.LogEntry
import com.torsavio.module.basecommon.log.TimeLogEntry
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.location.common.util.LocationUtil
import com.bralevex.library.location.common.util.Logger
import com.bralevex.library.location.tencent.TLocationManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.utils.ManuallyPermission
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.device.RomUtil
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class LocationHelper : LifecycleOwner {
    private val tag = "LocationHelper"
    /**
     * Starts in INITIALIZED and only moves through create() and stop(); the Rx chains below pass
     * it to bindLifecycle with ON_DESTROY.
     */
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    /**
     * Cleared when GPS is off, a permission is missing, codes -3 to -1 arrive, or stop() runs, so
     * a later unforced start() can run again.
     */
    private var isStarted: Boolean = false
    /**
     * Counts failures since the last code-0 fix; onLocationUpdate zeroes it even for fixes it then
     * drops.
     */
    private var failCount: Int = 0
    private var timeoutTimer: Disposable? = null
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    init {
        // Each pauseState value is passed to start() as force, so true re-runs the start even when
        // one is already running.
        SessionHub.get().pauseState.observeForever {
            start(it)
        }
        create()
    }

    fun create() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent get() calls build a single instance
         * and run init once.
         */
        private val instance = lazy { LocationHelper() }
        fun get() = instance.value
    }

    @Synchronized
    fun start(force: Boolean = false) {
        // Only a forced call runs again once started; every run also restarts the one-minute
        // timeout timer.
        if (!isStarted || force) {
            isStarted = true
            startLocation(force)
            startTimeoutTimer()
        }
    }

    /**
     * Stops updates, then starts again unforced after 3 s on the async chain; isStarted and the
     * timeout timer are left as they are.
     */
    fun restartLocation() {
        com.bralevex.library.location.common.util.LogUtil.write("LocationHelper#restartLocation")
        stopLocationUpdates()
        async(
            Observable.just(1)
                .delay(3L, TimeUnit.SECONDS)
        ).bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .subscribe {
                startLocation(false)
            }
    }

    private fun startLocation(force: Boolean = false) {
        //1、判断gps是否开启
        val context = if (force) BaseApplication.appContext else ActivityLifecycleManager.foregroundActivity ?: BaseApplication.appContext

        val applicationContext = context.applicationContext

        // start() has already set isStarted and still starts the timeout timer after this early
        // return; clearing the flag here lets the next unforced start() retry.
        if (!LocationUtil.gpsIsOpen(context)) {
            isStarted = false
            return
        }
        //2、判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any permission from setupPermissions(false) that is not granted aborts the start
            // without prompting.
            val permissions = LocationUtil.setupPermissions(false)
            for (permission in permissions) {
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    isStarted = false
                    return
                }
            }
        }

        // Asks for fixes at least 3000 ms apart, with no permission request from the manager;
        // every result code goes to dispatchLocationCode with the application context captured
        // above.
        TLocationManager
            .getInstance(context)
            .mockEnable(false)
            .setLogger(LocationLogger())
            .requestLocationInterval(
                min_interval = 3000L,
                remain_times = 100,
                permission_request = null
            ) {
                it.onLocationChanged { code, location ->
                    dispatchLocationCode(code, location, applicationContext)
                }
            }
    }

    /**
     * Accepts every message and drops it.
     */
    class LocationLogger : Logger {
        override fun write(msg: String) {
        }
    }

    private fun stopLocationUpdates() {
        com.bralevex.library.location.common.util.LogUtil.write("LocationHelper#stopLocation")
        TLocationManager.getInstance(BaseApplication.appContext).stopLocation()
    }

    private fun dispatchLocationCode(code: Int, location: VenusLocation?, context: Context) {
        Log.e("===", "code:$code location:$location")
        // -3, -2 and -1 show the matching prompt and clear isStarted; 0 handles a fix; 1 and any
        // other code count as failures.
        when (code) {
            -3 -> {
                showLocationPermissionDeniedDialog()
                isStarted = false
            }
            -2 -> {
                showLocationPermissionRequest()
                isStarted = false
            }
            -1 -> {
                showGpsPermissionDialog()
                isStarted = false
            }
            0 -> {
                location?.apply {
                    onLocationUpdate(this)
                    // Logs only when server time and the device clock differ by more than 1000 ms;
                    // for example, server 10 000 500 against device 10 000 000 is a gap of 500 and
                    // is not logged.
                    if (abs(VenusTimeManager.INSTANCE.serverTime - System.currentTimeMillis()) > 1000) {
                        LogServer.log(TimeLogEntry(VenusTimeManager.INSTANCE.timerConfig, locationTime))
                    }
                }
            }
            1 -> {
                LogServer.log(LogEntry(tag, "定位失败：code码：${code}"))
                onLocationFail(code)
            }
            else -> {
                LogServer.log(LogEntry(tag, "定位失败位置异常：错误码：${code}"))
                onLocationFail(code)
            }
        }
        // Runs after every code, failures included.
        if (RomUtil.isHuawei()) {
            HuaweiHelper.wake(context)
        }

    }

    /**
     * Consecutive fixes matching the stored one in latitude, longitude and locationTime.
     */
    private var sameLocationCount:Int = 0

    private fun onLocationUpdate(location: VenusLocation) {
        failCount = 0
        SessionStateCache.instance.location?.apply {
            // Drops fixes less than 2000 ms of device time after the stored one, and any older
            // ones: stored 5000 and new 6500 give 1500, so the fix is neither stored nor sent.
            if (location.deviceTime - this.deviceTime < 2000) {
                return
            }
            if (location.latitude == this.latitude
                && location.longitude == this.longitude
                && location.locationTime == this.locationTime
            ) {
                sameLocationCount++
            }else{
                sameLocationCount = 0
            }
            // The 61st consecutive repeat restarts location and is itself discarded.
            if (sameLocationCount>60) {
                restartLocation()
                sameLocationCount = 0
                return

            }
        }
        // A failing mark is ignored; the fix is still stored and sent.
        try {
            location.mark = MarkHelper.mark(location)
        } catch (e: Exception) {

        }
        // The stored fix is what the next update and the timeout checks compare against, so it is
        // stored before sending over TCP and to the tracker.
        SessionStateCache.instance.location = location
        TcpUtil.getInstance().sendLocation(location)
        SessionHub.get().tracker.report(location)

    }

    private fun onLocationFail(code: Int) {
        LogUtil.e(tag, "locationFail error = $code")
        com.bralevex.library.location.common.util.LogUtil.write("LocationHelper#locationFail@error = $code")
        // The 21st failure without a code-0 fix in between triggers a restart and resets the
        // count.
        failCount++
        if (failCount > 20) {
            restartLocation()
            failCount = 0
        }
    }

    private fun showLocationPermissionDeniedDialog() {
        // Shown only when an activity is in the foreground; otherwise code -3 just clears
        // isStarted.
        ActivityLifecycleManager.foregroundActivity?.apply {
            DialogHelper.showDialog(this,
                getString(R.string.str_location_per_hint),
                getString(R.string.btn_go_setting),
                getString(R.string.btn_cancel),
                {
                    ManuallyPermission.gotoAppDetailSettingIntent(this)
                }, {

                })
        }
    }

    private fun showLocationPermissionRequest() {
        ActivityLifecycleManager.foregroundActivity?.apply {
            DialogHelper.showDialog(this,
                getString(R.string.str_location_per_hint),
                getString(R.string.btn_open),
                getString(R.string.btn_cancel),
                {
                    // The result callback is empty, so a grant does not restart location; a later
                    // start() must do that.
                    PermissionManager.getInstance()
                        .requestPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            false
                        ) { }
                }, {

                })
        }
    }

    private fun showGpsPermissionDialog() {
        ActivityLifecycleManager.foregroundActivity?.apply {
            DialogHelper.showDialog(this,
                getString(R.string.str_gps_per_hint),
                getString(R.string.btn_go_setting),
                getString(R.string.btn_cancel),
                {
                    // Opens the system location settings; GPS turned on there takes effect only on
                    // the next start().
                    ManuallyPermission.gotoLocationSetting(this)
                }, {

                })
        }
    }

    private fun startTimeoutTimer() {
        // First tick comes one minute after start. A timer from an earlier start is ended first.
        timeoutTimer?.dispose()
        timeoutTimer = async(Observable.interval(1, TimeUnit.MINUTES))
            .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .subscribe {
                checkLocationTimeout()
            }
    }

    private fun checkLocationTimeout() {
        SessionStateCache.instance.location?.apply {
            // Restarts when the last fix's device time trails the device clock by more than
            // 60000 ms, rechecked every minute.
            if (System.currentTimeMillis() - deviceTime > 60000) { //刷新定位
                com.bralevex.library.location.common.util.LogUtil.write("LocationHelper#重启定位服务 MAX_LOCATION_TIME")
                restartLocation()
            }
        }
    }

    /**
     * Same check with a threshold chosen by the caller: with time 10000, a stored fix 12000 ms old
     * triggers a restart.
     */
    fun checkLocationTimeout(time: Long) {
        SessionStateCache.instance.location?.apply {
            if (System.currentTimeMillis() - deviceTime > time) { //刷新定位
                com.bralevex.library.location.common.util.LogUtil.write("LocationHelper#重启定位服务 10000L ")
                restartLocation()
            }
        }
    }

    fun stop() {
        // Destroying the lifecycle first ends the bound timer and any pending delayed restart
        // before the manager is stopped.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        stopLocationUpdates()
        isStarted = false
    }
}
