package com.dorrenor.ordermodule

import android.os.Bundle
import android.widget.TextView
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import org.koin.android.ext.android.get

/** The chat of an order with its passenger: the messages the backend holds. */
class ConversationActivity : BaseKoinActivity() {

    override fun getLayoutId() = R.layout.activity_conversation

    override fun getBarTitle() = getString(R.string.str_conversation)

    override fun initData(savedInstanceState: Bundle?) {
        LxHttpUtil.exec(get<LxApi>().orderMessages(mapOf("orderNo" to intent.getStringExtra("orderNo"))), this, { list ->
            findViewById<TextView>(R.id.tv_messages).text = list.joinToString("\n") { "${it["from"]}：${it["content"]}" }
        }, {}, {})
    }

    override fun initView() {}

    override fun registerListener() {}
}
