package com.torsavio.module.business.ui.adapter;

import android.view.View;

import com.bralevex.library.ClickAspect;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torsavio.module.basecommon.response.driver.SystemMessage;

import org.aspectj.lang.JoinPoint;

/** A message row: an unread message goes to onRead. */
public class MessageListAdapter$1 implements View.OnClickListener {
    final MessageListAdapter this$0;
    final BaseViewHolder val$viewHolder;

    public MessageListAdapter$1(MessageListAdapter this$0, BaseViewHolder viewHolder) {
        this.this$0 = this$0;
        this.val$viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        JoinPoint jp = ClickAspect.joinPoint(this, v);
        ClickAspect.aroundClick(new MessageListClickInvoker(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static void handleClick(MessageListAdapter$1 self, View v, JoinPoint jp) {
        SystemMessage item = self.this$0.getItem(self.val$viewHolder.getAdapterPosition());
        if (!item.isRead()) {
            self.this$0.getOnRead().invoke(item);
        }
    }
}
