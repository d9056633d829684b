/*
 * Shows the order passed in EXTRA_ORDER_DATA. On submit it sends the order number and the typed
 * text to the backend under a loading dialog, closes on success and toasts the message on either
 * kind of failure.
 */
package com.bralevex.library.order.report

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.order.report.entity.ReportListItemBean
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.get

/** A report about an order: the order it is about, what happened, sent to the backend. */
@Route(path = "/report/edit")
class ReportEditActivity : BaseKoinActivity() {
    /**
     * Lazy, so the extra is read once on first use; a missing extra, or one of another type, gives
     * null instead of a cast failure.
     */
    private val order by lazy { intent.getSerializableExtra("EXTRA_ORDER_DATA") as? ReportListItemBean }

    override fun getLayoutId() = R.layout.activity_report_edit

    override fun getBarTitle() = getString(R.string.str_report)

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        // With no order, run is skipped and the text is set to null, which shows as empty.
        findViewById<TextView>(R.id.tv_report_order).text = order?.run { "$orderNo $createTime\n$startAddr → $tripEndAddr" }
    }

    override fun registerListener() {
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // Read on each click, so an empty field is sent as an empty string, and orderNo is
            // sent as null when no order came in.
            val content = findViewById<EditText>(R.id.et_report_content).text.toString()
            LxHttpUtil.exec(get<LxApi>().submitReport(mapOf("orderNo" to order?.orderNo, "content" to content)), this, true,
                { finish() }, { ToastHelper.show(it.msg) }, { ToastHelper.show(it.msg) })
        }
    }
}
