package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class VideoDialogSecondClickInvoker extends AspectClosure {

    public VideoDialogSecondClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * This replays the constructor arguments. Index 0 is the listener, 1 the View, 2 the
     * JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        VideoDialog$2.handleClick((VideoDialog$2) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
