package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class GrantPermissionFirstClickInvoker extends AspectClosure {

    public GrantPermissionFirstClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * This uses the arguments captured at construction. Casts fail unless slots are listener,
     * View, JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        GrantPermissionDialog$1.handleClick((GrantPermissionDialog$1) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
