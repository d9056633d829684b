package com.torsavio.module.business.ui.activity

import io.reactivex.functions.Function

/** Turns the elapsed tick count into the seconds left on the countdown. */
internal class CountdownMapper : Function<Long, Long> {

    companion object {
        val instance = CountdownMapper()
    }

    override fun apply(tick: Long): Long {
        // Tick 0 gives 3 and tick 3 gives 0; any tick above 3 would go negative.
        return 3 - tick
    }

}
