/*
 * Rx helpers: async runs the work on IO threads and delivers on the main thread, and disposeOn
 * ties a subscription's disposal to a lifecycle event of its owner.
 */
package com.bralevex.library.http.extens

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bralevex.library.baselibrary.utils.GlobalTool
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Work on the IO threads, results on the main thread. */
fun <T> Observable<T>.async(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.async(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Without the JVM name this would compile to the same static signature as the Observable extension
 * async above, which is a clash.
 */
@JvmName("asyncOf")
fun <T> async(source: Observable<T>): Observable<T> = source.async()

/**
 * Disposes the subscription when the owner reaches the event, silently: no onComplete follows.
 * An owner already destroyed disposes it at once.
 */
fun <T> Observable<T>.bindLifecycle(owner: LifecycleOwner, event: Lifecycle.Event): Observable<T> =
    doOnSubscribe { disposeOn(owner, event, it) }

internal fun disposeOn(owner: LifecycleOwner, event: Lifecycle.Event, disposable: Disposable) {
    // Callers may be on any thread, but lifecycle observers must be added on the main thread, so
    // off it the call re-posts itself to the main handler and returns.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        GlobalTool.getMainHandler().post { disposeOn(owner, event, disposable) }
        return
    }
    // An owner that is already destroyed sends no more events, so the subscription is disposed
    // right away instead of waiting forever.
    if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
        disposable.dispose()
        return
    }
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, e: Lifecycle.Event) {
            // ON_DESTROY disposes as well, so an event the owner never reaches cannot leave the
            // subscription or this observer alive.
            if (e == event || e == Lifecycle.Event.ON_DESTROY) {
                disposable.dispose()
                source.lifecycle.removeObserver(this)
            }
        }
    })
}
