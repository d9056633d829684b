package com.torsavio.module.basecommon.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver

/** A lifecycle observer whose callbacks do nothing until overridden. */
open class DefaultLifeCycleComponent : DefaultLifecycleObserver
