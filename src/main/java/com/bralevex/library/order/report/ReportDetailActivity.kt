/*
 * Loads one report from the backend by the number in the EXTRA_REPORT_DATA extra and shows its
 * number and content. Both failure callbacks are empty, so on failure the text stays as the layout
 * has it.
 */
package com.bralevex.library.order.report

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.ordermodule.R
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.get

/** A report the driver made, as the backend keeps it. */
@Route(path = "/report/detail")
class ReportDetailActivity : BaseKoinActivity() {

    override fun getLayoutId() = R.layout.activity_plain_text

    override fun getBarTitle() = getString(R.string.str_report)

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra sends reportNo as null in the request map.
        LxHttpUtil.exec(get<LxApi>().reportDetail(mapOf("reportNo" to intent.getStringExtra("EXTRA_REPORT_DATA"))), this, {
            findViewById<TextView>(R.id.tv_content).text = "${it.reportNo}\n${it.content}"
        }, {}, {})
    }

    override fun initView() {}

    override fun registerListener() {}
}
