package com.bralevex.library

import android.os.SystemClock
import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.runtime.reflect.Factory
import java.lang.reflect.Modifier
import java.util.WeakHashMap

/** Around every listener's onClick: a second click on the same view within ClickHelper.INTERVAL does nothing. */
object ClickAspect {
    private val lastClicks = WeakHashMap<View, Long>()

    /** The execution join point of listener.onClick(v). */
    @JvmStatic
    fun joinPoint(listener: View.OnClickListener, v: View): JoinPoint {
        val factory = Factory(null, listener.javaClass)
        val signature = factory.makeMethodSig(Modifier.PUBLIC, "onClick", listener.javaClass, arrayOf(View::class.java), arrayOf("v"), arrayOf(), Void.TYPE)
        return Factory.makeJP(factory.makeSJP(JoinPoint.METHOD_EXECUTION, signature, 0), listener, listener, v)
    }

    @JvmStatic
    fun aroundClick(joinPoint: ProceedingJoinPoint) {
        val view = joinPoint.args[0] as View
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[view]
        if (last != null && now - last < ClickHelper.INTERVAL) return
        lastClicks[view] = now
        joinPoint.proceed()
    }
}
