/*
 * Shows a report line built from intent extras, and its menu button submits today's report under a
 * loading dialog. On success it toasts and closes; on a backend failure or an error it toasts the
 * message.
 */
package com.bralevex.library.covid

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.toast
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.inject

/** The daily health report: "提交" files today's report with the backend. */
@Route(path = "/covid/report_edit")
class HealthReportEditActivity : BaseKoinActivity() {
    private val api: LxApi by inject()

    override fun getLayoutId() = R.layout.activity_plain_text

    override fun getBarTitle() = "健康上报"

    override fun getMenuText() = "提交"

    override fun getMenuListener(): (() -> Unit)? = {
        LxHttpUtil.exec(api.submitHealthReport(), this, true, {
            toast("上报成功")
            // The screen closes only on success, so on either failure path it stays open and the
            // menu can be pressed again.
            finish()
        }, { toast(it.msg ?: "") }, { toast(it.msg ?: "") })
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        // again, brandName and uid are the extras that JumpUtil.gotoReportEdit puts in. A missing
        // brandName or uid is printed as the text null by the string template.
        val again = if (intent.getBooleanExtra("again", false)) "（重新上报）" else ""
        findViewById<TextView>(R.id.tv_content).text = "${intent.getStringExtra("brandName")} 司机 ${intent.getStringExtra("uid")} 今日健康上报$again"
    }

    override fun registerListener() {}
}
