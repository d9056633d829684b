package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class AdvertisementsDialogClickInvoker extends AspectClosure {

    public AdvertisementsDialogClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * The parameter is ignored. It replays the stored listener, clicked View and JoinPoint, in
     * that order.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        AdvertisementsDialog$2.handleClick((AdvertisementsDialog$2) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
