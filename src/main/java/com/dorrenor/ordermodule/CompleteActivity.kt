package com.dorrenor.ordermodule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bralevex.library.OrderApi
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.get

/** The finished order: its amount, and the relay order that follows. */
class CompleteActivity : BaseKoinActivity() {

    override fun getLayoutId() = R.layout.activity_complete

    override fun getBarTitle() = getString(R.string.str_order_state_complete)

    override fun initData(savedInstanceState: Bundle?) {
        val relay = intent.getStringExtra("relayOrderNo")?.let { getString(R.string.str_relay_order_no, it) } ?: ""
        LxHttpUtil.exec(OrderApi(get()).getOrderDetail(intent.getStringExtra("orderNo") ?: ""), this, {
            findViewById<TextView>(R.id.tv_amount).text = getString(R.string.str_complete_amount, it.driverTotalAmount) + relay
        }, {}, {})
    }

    override fun initView() {}

    override fun registerListener() {}

    companion object {
        fun launch(activity: Activity, orderNo: String?, relayOrderNo: String?) = activity.startActivity(
            Intent(activity, CompleteActivity::class.java).putExtra("orderNo", orderNo).putExtra("relayOrderNo", relayOrderNo))
    }
}
