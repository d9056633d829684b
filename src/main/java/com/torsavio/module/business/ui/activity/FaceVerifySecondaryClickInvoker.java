package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class FaceVerifySecondaryClickInvoker extends AspectClosure {

    public FaceVerifySecondaryClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * The parameter is ignored. The stored listener, View and JoinPoint go to handleVerifyClick in
     * that order.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        FaceVerifyAct$9.handleVerifyClick((FaceVerifyAct$9) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
