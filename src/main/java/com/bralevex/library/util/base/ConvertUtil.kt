package com.bralevex.library.util.base

import java.math.BigDecimal
import java.math.RoundingMode

object ConvertUtil {
    /** Under a kilometre in whole metres ("850米"), else kilometres to one place ("1.2公里"). */
    fun convertMeter2String(meters: BigDecimal): String =
        if (meters < BigDecimal(1000)) "${meters.setScale(0, RoundingMode.HALF_UP)}米"
        else "${meters.divide(BigDecimal(1000)).setScale(1, RoundingMode.HALF_UP)}公里"
}
