package com.torsavio.module.basecommon.response.order

import java.math.BigDecimal

/** What the platform pays of the order, against the order's planned total. */
class PlatformPayResponse(var amount: BigDecimal?, var planTotalAmount: BigDecimal?)
