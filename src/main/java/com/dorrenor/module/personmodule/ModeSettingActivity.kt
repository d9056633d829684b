/*
 * Shows the driver's child order types in a RecyclerView and sends the whole list back each time
 * the adapter reports a change. initView attaches the adapter and calls load, which fetches the
 * list. registerListener sets the adapter's callback: it posts adapter.data under the "orders" key
 * and replaces the list with the response.
 */
package com.dorrenor.module.personmodule

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.ChildOrderAdapter
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.widget.toast.ToastHelper
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.inject

/** The driver's child order types from the backend; each change is sent back. */
@Route(path = "/person/mode_setting")
class ModeSettingActivity : BaseKoinActivity() {
    private val api: LxApi by inject()
    private val adapter = ChildOrderAdapter()

    override fun getLayoutId() = R.layout.activity_mode_setting

    override fun getBarTitle() = "模式设置"

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_child_orders).apply {
            layoutManager = LinearLayoutManager(this@ModeSettingActivity)
            adapter = this@ModeSettingActivity.adapter
        }
        load()
    }

    /** A refused change is toasted and the list is reloaded as the backend keeps it. */
    override fun registerListener() {
        // The full list the adapter holds goes out, not only the changed item, so the backend
        // receives the complete new order.
        adapter.callback = {
            LxHttpUtil.exec(api.updateChildOrders(mapOf("orders" to adapter.data)), this, { adapter.setList(it) },
                { ToastHelper.show(it.msg); load() }, { ToastHelper.show(it.msg); load() })
        }
    }

    /**
     * Both failure callbacks only toast, so on failure the list keeps what it last showed.
     */
    private fun load() {
        LxHttpUtil.exec(api.childOrders(), this, { adapter.setList(it) }, { ToastHelper.show(it.msg) }, { ToastHelper.show(it.msg) })
    }
}
