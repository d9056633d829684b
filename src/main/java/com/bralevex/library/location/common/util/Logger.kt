package com.bralevex.library.location.common.util

/** Where the location service writes what it does. */
interface Logger {
    fun write(msg: String)
}
