/*
 * Fetches the price of the order named by the "orderNo" extra and shows the driver's total amount
 * in the shared plain text layout. Failures show nothing.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bralevex.library.OrderApi
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.get

/** The order's income. */
class BillDetailActivity : BaseKoinActivity() {

    override fun getLayoutId() = R.layout.activity_plain_text

    override fun getBarTitle() = getString(R.string.str_income_detail)

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra is sent as an empty order number rather than stopping the request.
        LxHttpUtil.exec(OrderApi(get()).getPrice(intent.getStringExtra("orderNo") ?: ""), this, {
            findViewById<TextView>(R.id.tv_content).text = getString(R.string.str_complete_amount, it.driverTotalAmount)
        }, {}, {})
    }

    override fun initView() {}

    override fun registerListener() {}

    companion object {
        /**
         * A null orderNo is stored as is; the screen then requests with "".
         */
        fun open(context: Activity, orderNo: String?) =
            context.startActivity(Intent(context, BillDetailActivity::class.java).putExtra("orderNo", orderNo))
    }
}
