/*
 * Holds a captured argument array as an AspectJ around-closure whose run hands one click to
 * OrderInServiceClickListener.handleClick and returns null.
 */
package com.torsavio.module.business.presenters;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClickInvoker extends AroundClosure {

    public ClickInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Uses the stored state, ignoring run's parameter; the array needs at least three elements
        // in listener, View, JoinPoint order.
        Object[] newArgs = this.state;
        OrderInServiceClickListener.handleClick((OrderInServiceClickListener) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
