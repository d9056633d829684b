/*
 * Added as a lifecycle observer, it registers the subscriber on create, skipping one already
 * registered, and unregisters it on destroy.
 */
package com.dorrenor.ordermodule.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus

/** Keeps the subscriber registered with EventBus from create to destroy. */
class EventBusComponent(private val subscriber: Any) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        // The check avoids the exception EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    override fun onDestroy(owner: LifecycleOwner) = EventBus.getDefault().unregister(subscriber)
}
