/*
 * A shared singleton that runs everything on the main handler. requestLocationInterval starts GPS
 * updates, which fill latest, and a ticker that checks GPS and permission on each interval, then
 * reports the newest fix or a status code. stopLocation tears down the ticker, the updates and the
 * cached fix, and each new request calls it first, so only one request runs at a time. getInstance
 * must be called before any request, because the state check reads the context it sets.
 */
package com.bralevex.library.location.tencent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.location.common.util.LocationUtil
import com.bralevex.library.location.common.util.Logger
import com.bralevex.library.util.app.ActivityLifecycleManager

/**
 * Location updates from the platform's GPS provider. Every interval the newest fix goes to the
 * listener with code 0 (1 while there is none), on the main thread. GPS off (-1), the location
 * permission missing while the system may still ask for it (-2) or refused for good (-3) end the
 * updates with that code.
 */
class TLocationManager private constructor() {
    /**
     * Set on every getInstance call to the application context, so no activity is held here.
     */
    private lateinit var context: Context
    private val handler = Handler(Looper.getMainLooper())
    private var mockEnable = true
    private var logger: Logger? = null
    /**
     * The system manager the updates were registered on, null while not listening; stopLocation
     * unregisters through it.
     */
    private var listening: LocationManager? = null
    private var ticker: Runnable? = null
    /**
     * The newest accepted fix. The ticker reads it and stopLocation clears it, so a new request
     * reports code 1 until its first fix arrives.
     */
    private var latest: Location? = null

    private val updates = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // With mockEnable false, a mock fix is dropped and latest keeps the previous real fix.
            @Suppress("DEPRECATION")
            if (mockEnable || !location.isFromMockProvider) latest = location
        }

        // Provider changes are ignored here; GPS being off is caught by the ticker's state check
        // instead.
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    class Request {
        /**
         * Only the last listener set is kept. Without one, ticks still run but report to no one.
         */
        internal var listener: ((Int, VenusLocation?) -> Unit)? = null

        fun onLocationChanged(listener: (code: Int, location: VenusLocation?) -> Unit) {
            this.listener = listener
        }
    }

    /** false drops fixes from mock providers. */
    fun mockEnable(enable: Boolean) = apply { mockEnable = enable }

    fun setLogger(logger: Logger) = apply { this.logger = logger }

    /**
     * Replaces any running request. remain_times is taken as given: updates run until stopLocation().
     * permission_request is the screen whose rationale tells -2 from -3 (the foreground one when null).
     */
    fun requestLocationInterval(min_interval: Long, remain_times: Int, permission_request: Activity?, block: (Request) -> Unit) {
        // Clears any earlier ticker, updates and fix before this request sets up its own.
        stopLocation()
        val request = Request().also(block)
        logger?.write("requestLocationInterval interval=$min_interval times=$remain_times")
        // Updates are registered only if state is 0 at this moment; the ticker below is scheduled
        // either way.
        if (state(permission_request) == 0) listen(min_interval)
        ticker = object : Runnable {
            override fun run() {
                val code = state(permission_request)
                val fix = latest
                // Rescheduling comes before the listener call, so a listener that calls
                // stopLocation or starts a new request removes the post just made. On a non-zero
                // code, stopLocation clears latest, but fix was already read above.
                if (code == 0) handler.postDelayed(this, min_interval) else stopLocation()
                // Example with interval 2000: at 2 s, with GPS on, permission held and no fix yet,
                // the listener gets (1, null). Once a fix lands, each later tick gets (0,
                // location), carrying the fix's own time and the tick's device time.
                when {
                    code != 0 -> request.listener?.invoke(code, null)
                    fix == null -> request.listener?.invoke(1, null)
                    else -> request.listener?.invoke(0, VenusLocation(fix.latitude, fix.longitude, fix.time, System.currentTimeMillis()))
                }
            }
        }.also { handler.postDelayed(it, min_interval) }
    }

    /**
     * Every step copes with nothing running, so calling it twice or before any request only logs.
     */
    fun stopLocation() {
        ticker?.let { handler.removeCallbacks(it) }
        ticker = null
        listening?.removeUpdates(updates)
        listening = null
        latest = null
        logger?.write("stopLocation")
    }

    private fun state(screen: Activity?): Int {
        if (!LocationUtil.gpsIsOpen(context)) return -1
        // Checks only fine and coarse, never background, and takes the first one missing; when all
        // are held the result is 0.
        val missing = LocationUtil.setupPermissions(false).firstOrNull {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        } ?: return 0
        val activity = screen ?: ActivityLifecycleManager.foregroundActivity
        // Example: GPS on, fine location not held and the screen's rationale flag true gives -2.
        // With no screen at hand, or the flag false, the result is -3, which also covers a
        // permission that was never asked for.
        return if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, missing)) -2 else -3
    }

    /**
     * listen is called only after state returned 0, which means fine and coarse are both held.
     */
    @SuppressLint("MissingPermission")
    private fun listen(interval: Long) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Minimum distance 0, so fixes are limited by time only. Callbacks arrive on the main
        // looper, the same thread as the ticker, so latest is only touched from one thread.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, updates, Looper.getMainLooper())
        listening = manager
    }

    companion object {
        private val instance = TLocationManager()

        /**
         * Every caller gets the same instance, and each call replaces the stored context with the
         * application context of the one given.
         */
        fun getInstance(context: Context) = instance.apply { this.context = context.applicationContext }
    }
}
