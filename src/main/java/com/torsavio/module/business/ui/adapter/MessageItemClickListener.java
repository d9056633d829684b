/*
 * Handles a tap on one message row for MessageListAdapter. onClick passes this listener, the view
 * and a join point in a MessageListClickInvoker to ClickAspect.aroundClick. handleClick looks up
 * the row's current item and calls the adapter's onRead callback only while that item is unread.
 */
package com.torsavio.module.business.ui.adapter;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torsavio.module.basecommon.response.driver.SystemMessage;

import org.aspectj.lang.JoinPoint;

/** A message row: an unread message goes to onRead. */
public class MessageItemClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final BaseViewHolder viewHolder;

    public MessageItemClickListener(MessageListAdapter adapter, BaseViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new MessageListClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(MessageItemClickListener self, View v, JoinPoint jp) {
        // The position is read from the holder at tap time, so a holder reused for another row
        // gives that row's item.
        SystemMessage item = self.adapter.getItem(self.viewHolder.getAdapterPosition());
        // A message already marked read is skipped, so tapping it again sends no second request.
        if (!item.isRead()) {
            self.adapter.getOnRead().invoke(item);
        }
    }
}
