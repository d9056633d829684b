package com.bralevex.library;

import org.aspectj.runtime.internal.AroundClosure;

/** AspectJ's around closure: args is the state array, and run proceeds with it. */
public abstract class AspectClosure extends AroundClosure {
    protected Object[] args;

    public AspectClosure(Object[] args) {
        super(args);
        this.args = args;
    }

    public abstract Object proceed(Object[] args);

    @Override
    public final Object run(Object[] args) {
        return proceed(args);
    }
}
