/*
 * Hands a parsed response or an error back to its request.
 */
package com.megvii.liveness;

public interface ResponseDelivery {
    <T> void postResponse(Request<T> request, T response);

    void postError(Request<?> request, Exception error);
}
