package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class VideoDialogThirdClickInvoker extends AspectClosure {

    public VideoDialogThirdClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * This uses the stored arguments, not the parameter. Slots must be listener, View, JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        VideoDialog$3.handleClick((VideoDialog$3) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
