package com.bralevex.library

object MathUtil {
    fun max(a: Int, b: Int): Int = kotlin.math.max(a, b)
}
