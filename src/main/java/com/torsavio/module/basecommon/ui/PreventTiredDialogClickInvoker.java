/*
 * Holds a captured argument array as an AspectJ around-closure whose run forwards one click to
 * PreventTiredCloseClickListener.handleClick and returns null.
 */
package com.torsavio.module.basecommon.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PreventTiredDialogClickInvoker extends AroundClosure {

    public PreventTiredDialogClickInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the array given to the constructor, not run's own argument; slots 0, 1 and 2 must
        // hold the listener, View and JoinPoint, or the casts throw.
        Object[] newArgs = this.state;
        PreventTiredCloseClickListener.handleClick((PreventTiredCloseClickListener) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
