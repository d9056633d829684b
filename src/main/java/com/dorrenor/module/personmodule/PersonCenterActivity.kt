/*
 * Fetches the driver info once the view is built and writes name, plate number and city code into
 * one text view, one per line. Both failure callbacks are empty, so a failed request leaves the
 * text as the layout set it.
 */
package com.dorrenor.module.personmodule

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.inject

/** The driver's details from the backend. */
@Route(path = "/person/center")
class PersonCenterActivity : BaseKoinActivity() {
    private val api: LxApi by inject()

    override fun getLayoutId() = R.layout.activity_plain_text

    override fun getBarTitle() = "个人中心"

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        LxHttpUtil.exec(api.driverInfo, this, { user ->
            findViewById<TextView>(R.id.tv_content).text = "${user.name}\n车牌 ${user.carNo}\n城市 ${user.cityCode}"
        }, {}, {})
    }

    override fun registerListener() {}
}
