package com.dorrenor.module.personmodule

import com.bralevex.library.ValueMapper

/**
 * Turns tick index 0..3 into remaining seconds 3..0.
 */
internal class CountdownMapper : ValueMapper<Long, Long> {
    override fun apply(takeValue: Long): Long {
        // 计算剩余秒数
        return 3 - takeValue
    }

    companion object {
        @JvmField
        val remainingSeconds = CountdownMapper()
    }
}
