/*
 * Writes each entry to the local log and buffers it. An entry logged with upload set takes the
 * whole buffer, itself included, and sends it to the backend as one batch.
 */
package com.bralevex.venus.logserver

import com.bralevex.library.log.LogUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.log.LogEntry
import io.reactivex.schedulers.Schedulers
import org.koin.core.context.GlobalContext

/**
 * Keeps diagnostic entries; an upload sends every entry kept so far to the backend.
 */
object LogServer {
    val instance: LogServer
        get() = this

    private val pending = ArrayList<LogEntry>()

    fun log(entry: LogEntry, upload: Boolean = false) {
        LogUtil.i(entry.tag, entry.msg)
        val batch = synchronized(pending) {
            pending.add(entry)
            // Without upload the entry stays buffered; the lock covers only the copy, so the
            // network call runs outside it.
            if (!upload) return
            ArrayList(pending).also { pending.clear() }
        }
        // The upload runs on the io scheduler, and any error is only logged.
        GlobalContext.get().get<LxApi>().uploadLog(mapOf("entries" to batch))
            .subscribeOn(Schedulers.io())
            .subscribe({}, { LogUtil.e(it) })
    }

    fun report(entry: LogEntry, upload: Boolean) = log(entry, upload)
}
