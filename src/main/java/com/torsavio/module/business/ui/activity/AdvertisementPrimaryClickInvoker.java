package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class AdvertisementPrimaryClickInvoker extends AspectClosure {

    public AdvertisementPrimaryClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * The parameter is ignored. The stored arguments are cast in fixed order: listener, clicked
     * View, JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        AdvertisementActivity$6.handleClick((AdvertisementActivity$6) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
