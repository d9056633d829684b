package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class MainActivityClickInvoker extends AspectClosure {

    public MainActivityClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * This uses the stored arguments, not the parameter. Slots must be listener, View, JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        MainActivity$2.gotoBillDaily((MainActivity$2) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
