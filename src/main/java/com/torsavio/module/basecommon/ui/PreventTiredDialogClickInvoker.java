package com.torsavio.module.basecommon.ui;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class PreventTiredDialogClickInvoker extends AspectClosure {

    public PreventTiredDialogClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * The parameter is ignored. It replays the constructor arguments instead: dialog listener,
     * clicked View, then JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        PreventTiredDialog$1.handleClick((PreventTiredDialog$1) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
