package com.torsavio.module.business.presenters;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class ClickInvoker extends AspectClosure {

    public ClickInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object proceed(Object[] args) {
        // This uses the stored arguments, not the parameter. Slot order must stay listener, View,
        // JoinPoint.
        Object[] newArgs = this.args;
        OrderInServiceClickListener.handleClick((OrderInServiceClickListener) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
