package com.bralevex.library.util.concurrent

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's background executors, one pool a name; their threads carry the name.
 */
object GlobalExecutor {
    private val ioExecutors = ConcurrentHashMap<String, Executor>()

    fun getIOExecutor(name: String): Executor = ioExecutors.getOrPut(name) {
        Executors.newCachedThreadPool { task -> Thread(task, "io-$name").apply { isDaemon = true } }
    }
}
