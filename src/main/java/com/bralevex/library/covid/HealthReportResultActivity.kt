/*
 * Asks the backend for today's health report when the view is set up and shows one line for its
 * state. Both failure callbacks are empty, so the text stays as the layout has it.
 */
package com.bralevex.library.covid

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.inject

/** The state of today's health report, from the backend. */
@Route(path = "/covid/report_result")
class HealthReportResultActivity : BaseKoinActivity() {
    private val api: LxApi by inject()

    override fun getLayoutId() = R.layout.activity_plain_text

    override fun getBarTitle() = "上报结果"

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        LxHttpUtil.exec(api.healthReport(), this, {
            // Any value other than passed, pending or rejected falls to the not-yet-reported line,
            // and so does a missing state or null data.
            findViewById<TextView>(R.id.tv_content).text = when (it?.get("state")) {
                "passed" -> "今日健康上报已通过"
                "pending" -> "今日健康上报审核中"
                "rejected" -> "今日健康上报未通过"
                else -> "今日尚未健康上报"
            }
        }, {}, {})
    }

    override fun registerListener() {}
}
