/*
 * Callback for a detection that ended, with its request id and result.
 */
package com.megvii.liveness;

public interface FinishListener {
    void onSuccess(String requestId, DetectResult detectResult);
}
