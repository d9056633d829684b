package com.torsavio.module.business.ui.adapter;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class MessageListClickInvoker extends AspectClosure {

    public MessageListClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * This replays the constructor arguments, not the parameter. Slot order is listener, View,
     * JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        MessageListAdapter$1.handleClick((MessageListAdapter$1) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
