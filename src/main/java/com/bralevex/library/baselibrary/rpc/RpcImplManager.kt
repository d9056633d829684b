package com.bralevex.library.baselibrary.rpc

import android.content.Context

/**
 * Binds the implementations that modules call across each other. The modules are one build here and
 * call each other directly, so there is nothing to bind.
 */
object RpcImplManager {
    fun init(context: Context) {}
}
