package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class GrantPermissionSecondClickInvoker extends AspectClosure {

    public GrantPermissionSecondClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * The parameter is ignored. The stored arguments are cast in fixed order: listener, clicked
     * View, JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        GrantPermissionDialog$2.handleClick((GrantPermissionDialog$2) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
