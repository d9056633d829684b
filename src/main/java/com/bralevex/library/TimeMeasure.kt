/*
 * Runs the block once and returns its duration in fractional milliseconds from System.nanoTime.
 */
package com.bralevex.library

fun measureElapsedMillis(code: () -> Unit): Double {
    val start = System.nanoTime()
    code.invoke()
    val end = System.nanoTime()
    return (end - start) / 1_000_000.0
}
