package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class AdvertisementSecondaryClickInvoker extends AspectClosure {

    public AdvertisementSecondaryClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * This uses the arguments captured at construction. Casts fail if slots are not listener,
     * View, JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        AdvertisementActivity$4.handleClick((AdvertisementActivity$4) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
