/*
 * Checks that the person module's and the home screen's countdown mappers agree on the same ticks,
 * and that measureElapsedMillis runs its block and reports the time in milliseconds.
 */
package com.bralevex.library

import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.dorrenor.module.personmodule.CountdownMapper as PersonCountdown
import com.torsavio.module.business.ui.activity.CountdownMapper as HomeCountdown

class CountdownAndTimingTest {

    @Test
    fun countdownMapsTicksZeroToThreeOntoThreeToZero() {
        val ticks = Observable.range(0, 4).map { it.toLong() }
        // Each mapper must turn tick n into 3 − n, so 0 gives 3 and 3 gives 0.
        assertEquals(listOf(3L, 2L, 1L, 0L), ticks.map(PersonCountdown.remainingSeconds).toList().blockingGet())
        assertEquals(listOf(3L, 2L, 1L, 0L), ticks.map(HomeCountdown.instance).toList().blockingGet())
    }

    @Test
    fun measureElapsedMillisMeasuresTheBlock() {
        var ran = false
        val millis = measureElapsedMillis { Thread.sleep(20); ran = true }
        assertTrue(ran)
        // The sleep lasts at least 20 ms, so the lower bound holds; the 2000 ms ceiling leaves
        // room for a slow machine yet catches a value in a wrong unit.
        assertTrue(millis >= 20.0 && millis < 2000.0)
    }
}
