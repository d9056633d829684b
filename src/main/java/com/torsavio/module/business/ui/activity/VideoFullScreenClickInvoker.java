package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.AspectClosure;

import org.aspectj.lang.JoinPoint;

public class VideoFullScreenClickInvoker extends AspectClosure {

    public VideoFullScreenClickInvoker(Object[] args) {
        super(args);
    }

    /**
     * This replays the constructor arguments, not the parameter. Index 0 listener, 1 View, 2
     * JoinPoint.
     */
    @Override
    public Object proceed(Object[] args) {
        Object[] newArgs = this.args;
        VideoFullScreenActivity$2.handleClick((VideoFullScreenActivity$2) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
