/*
 * Lists the driver's system messages and marks one read on the backend when its unread row is
 * tapped. The adapter is built with a lambda that calls read, and MessageItemClickListener calls
 * it only for unread items. A confirmed mark updates the item in place and sets RESULT_OK so the
 * caller can tell something changed.
 */
package com.torsavio.module.business.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.response.driver.SystemMessage
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.adapter.MessageListAdapter
import org.koin.android.ext.android.inject

/**
 * The driver's messages from the backend. Tapping an unread one marks it read there, and the screen
 * then returns RESULT_OK.
 */
class MessagesActivity : BaseKoinActivity() {
    private val api: LxApi by inject()
    /**
     * Built with the activity, so read is wired in as the callback before initView attaches the
     * adapter to the list.
     */
    private val adapter = MessageListAdapter { read(it) }

    override fun getLayoutId() = R.layout.activity_messages

    override fun getBarTitle() = "消息"

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_messages).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // The list is loaded once when the view is set up; on failure or error both callbacks do
        // nothing, so the list stays empty.
        LxHttpUtil.exec(api.messageList(), this, { adapter.setList(it?.list) }, {}, {})
    }

    override fun registerListener() {}

    private fun read(message: SystemMessage) {
        LxHttpUtil.exec(api.readMessage(mapOf("id" to message.id)), this, {
            // The flag is changed only after the backend confirms, and on the very object the
            // adapter holds, so getItemPosition finds it and only that row redraws.
            message.isRead = true
            adapter.notifyItemChanged(adapter.getItemPosition(message))
            // After the first message is marked read the result is RESULT_OK; later marks set it
            // again with no further change.
            setResult(RESULT_OK)
        }, {}, {})
    }
}
