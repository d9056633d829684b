/*
 * Turns an elapsed tick count into the seconds left from three, for example tick 1 gives 2.
 */
package com.dorrenor.module.personmodule

import io.reactivex.functions.Function

internal class CountdownMapper : Function<Long, Long> {
    override fun apply(tick: Long): Long {
        // 计算剩余秒数
        return 3 - tick
    }

    companion object {
        @JvmField
        val remainingSeconds = CountdownMapper()
    }
}
