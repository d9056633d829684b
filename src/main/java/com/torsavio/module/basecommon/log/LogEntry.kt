package com.torsavio.module.basecommon.log

/**
 * One diagnostic line for LogServer.
 */
open class LogEntry(val tag: String, val msg: String) {
    val time: Long = System.currentTimeMillis()
}
