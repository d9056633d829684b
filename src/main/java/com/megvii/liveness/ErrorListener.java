/*
 * Callback for a detection that could not run: request id, outside code, message.
 */
package com.megvii.liveness;

public interface ErrorListener {
    void onFailed(String requestId, int errorCode, String errorReason);
}
