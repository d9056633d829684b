/*
 * Fills item_message rows from SystemMessage items: the content, the date run through formatTime,
 * and a red tip icon that is gone once isRead is true. The row click listener is made once per
 * created holder, given the adapter and that holder, not on every bind in convert.
 */
package com.torsavio.module.business.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavio.module.basecommon.extens.formatTime
import com.torsavio.module.basecommon.response.driver.SystemMessage
import com.torsavio.module.business.R

/** The driver's messages; an unread one has a red dot, and tapping it hands it to onRead. */
class MessageListAdapter(val onRead: (SystemMessage) -> Unit) :
    BaseQuickAdapter<SystemMessage, BaseViewHolder>(R.layout.item_message) {

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.itemView.setOnClickListener(MessageItemClickListener(this, viewHolder))
    }

    override fun convert(holder: BaseViewHolder, item: SystemMessage) {
        // A null msgDate skips formatTime and sets null text on tv_message_time.
        holder.setText(R.id.tv_message_content, item.msgContent)
            .setText(R.id.tv_message_time, item.msgDate?.let { formatTime(it) })
            .setGone(R.id.iv_icon_red_tip, item.isRead)
    }
}
