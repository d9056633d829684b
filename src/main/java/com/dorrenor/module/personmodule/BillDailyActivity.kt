/*
 * Opened through its router path, it fetches the daily bill through LxApi once when views are set
 * up and shows it as plain lines of text.
 */
package com.dorrenor.module.personmodule

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.inject

/** The day's bill from the backend: the total, then each order's amount. */
@Route(path = "/person/billdaily")
class BillDailyActivity : BaseKoinActivity() {
    private val api: LxApi by inject()

    override fun getLayoutId() = R.layout.activity_plain_text

    override fun getBarTitle() = "今日流水"

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        // The first line is the total, then one line per order with its order number and amount; a
        // null order list shows only the total.
        LxHttpUtil.exec(api.billDaily(), this, { bill ->
            findViewById<TextView>(R.id.tv_content).text = (listOf("合计 ${bill.amount} 元") +
                bill.orders.orEmpty().map { "${it.orderNo}  ${it.amount} 元" }).joinToString("\n")
        }, {}, {})
    }

    override fun registerListener() {}
}
