/*
 * Forwards each lifecycle callback of its owner to the matching map control call; a null control
 * turns every callback into a no-op.
 */
package com.torsavio.module.basecommon.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.torsavio.library.map.base.BaseMapControl

/** Hands the owner's lifecycle to the map. */
class MapViewLifeCycle(private val control: BaseMapControl?) : DefaultLifecycleObserver {
    /**
     * An observer added late still gets onCreate, onStart and onResume, because Lifecycle replays
     * events up to the owner's current state.
     */
    override fun onCreate(owner: LifecycleOwner) { control?.onCreate() }

    override fun onStart(owner: LifecycleOwner) { control?.onStart() }

    override fun onResume(owner: LifecycleOwner) { control?.onResume() }

    override fun onPause(owner: LifecycleOwner) { control?.onPause() }

    override fun onStop(owner: LifecycleOwner) { control?.onStop() }

    override fun onDestroy(owner: LifecycleOwner) { control?.onDestroy() }
}
