/*
 * Tracks live activities through the lifecycle callbacks that init registers. Creation appends an
 * activity, each resume moves it to the end and destruction removes it, so the end of the list is
 * the most recently resumed activity. Every access holds the list's lock.
 */
package com.bralevex.library.util.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the app's live activities in start order; the foreground activity is the newest one
 * that is not finishing.
 */
object ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()

    val foregroundActivity: Activity?
        @JvmName("foreground") get() = synchronized(activities) { activities.lastOrNull { !it.isFinishing } }

    fun getForegroundActivity(): Activity? = foregroundActivity

    fun currentActivity(): Activity? = foregroundActivity

    fun init(app: Application) {
        // Starts from an empty list before registering.
        synchronized(activities) { activities.clear() }
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activities) { activities.add(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        synchronized(activities) {
            // Removing and adding again moves the activity to the end, so an older activity that
            // resumes becomes the foreground one again.
            activities.remove(activity)
            activities.add(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activities) { activities.remove(activity) }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
