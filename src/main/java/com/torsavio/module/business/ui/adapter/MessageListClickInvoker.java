/*
 * Holds a captured argument array as an AspectJ around-closure whose run forwards one click to
 * MessageItemClickListener.handleClick and returns null.
 */
package com.torsavio.module.business.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MessageListClickInvoker extends AroundClosure {

    public MessageListClickInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the constructor's array rather than run's parameter; slots 0 to 2 must be
        // listener, View and JoinPoint.
        Object[] newArgs = this.state;
        MessageItemClickListener.handleClick((MessageItemClickListener) newArgs[0], (View) newArgs[1], (JoinPoint) newArgs[2]);
        return null;
    }
}
