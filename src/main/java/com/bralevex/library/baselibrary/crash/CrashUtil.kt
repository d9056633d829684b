package com.bralevex.library.baselibrary.crash

import android.content.Context
import com.bralevex.venus.logserver.LogServer
import com.torsavio.module.basecommon.log.LogEntry
import java.io.File

object CrashUtil {
    /** Uploads the count of the process's open file descriptors and what they point at. */
    fun uploadFDs(context: Context) {
        val fds = File("/proc/self/fd").listFiles().orEmpty()
        val targets = fds.groupingBy { runCatching { it.canonicalFile.path.substringBefore(':') }.getOrDefault("?") }.eachCount()
        LogServer.log(LogEntry("fd", "${context.packageName} open fds ${fds.size}: $targets"), true)
    }
}
