/*
 * Posts each response or error to the given Handler, so the request's deliver methods run on that
 * handler's thread rather than on the caller's.
 */
package com.megvii.liveness;

import android.os.Handler;

/**
 * 通过Handler投递响应
 */
public class HandlerDelivery implements ResponseDelivery {
    public final Handler handler;

    public HandlerDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public <T> void postResponse(final Request<T> request, final T response) {
        handler.post(() -> request.deliverResponse(response));
    }

    @Override
    public void postError(final Request<?> request, final Exception error) {
        handler.post(() -> request.deliverError(error));
    }
}
