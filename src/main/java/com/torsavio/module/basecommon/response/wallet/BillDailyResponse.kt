package com.torsavio.module.basecommon.response.wallet

import java.math.BigDecimal

/** The day's bill: the total and each order's amount, in yuan. */
class BillDailyResponse(val amount: BigDecimal?, val orders: List<Item>?) {
    class Item(val orderNo: String?, val amount: BigDecimal?)
}
