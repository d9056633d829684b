/*
 * Starts a detection and routes its outcome to the caller. startLiveness stores the request, a
 * fresh request id and both listeners, then opens the detection activity; finish and fail each
 * report once, since they clear requestId and return early when it is already null. A start while
 * isDetecting is set is rejected with the busy status.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.Intent;

import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity;

import java.util.UUID;

/**
 * 检测引擎入口：同一时间只有一次检测，每次检测只回调一次结束或失败
 */
public class LivenessManager {
    public static volatile boolean isDetecting;

    public static final class Holder {
        public static final LivenessManager INSTANCE = new LivenessManager();
    }

    public LivenessRequest request;
    public DetectResult result;
    public String requestId;
    public ErrorListener errorListener;

    public void startLiveness(Context appContext, LivenessRequest request, FinishListener onFinish,
                              ErrorListener onError, Object extra) {
        if (isDetecting) {
            StatusCode busy = StatusCode.REQUEST_FREQUENTLY;
            // The rejected call gets its own random id, not the running detection's id.
            onError.onFailed(UUID.randomUUID().toString(), busy.getOutsideCode(), busy.getMessage());
            return;
        }
        isDetecting = true;
        this.request = request;
        result = null;
        requestId = UUID.randomUUID().toString();
        ResultManager.Holder.INSTANCE.callback = onFinish;
        errorListener = onError;
        Intent intent = new Intent(appContext, FlashLivenessActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    // 检测以某个状态结束（完成、超时、取消）
    public void finish(DetectResult detectResult) {
        FinishListener listener = ResultManager.Holder.INSTANCE.callback;
        if (requestId == null || listener == null) {
            return;
        }
        String id = requestId;
        requestId = null;
        // Stored so LivenessBase.finishLiveness can read it from the singleton.
        result = detectResult;
        listener.onSuccess(id, detectResult);
    }

    // 检测无法进行
    public void fail(StatusCode status) {
        if (requestId == null) {
            return;
        }
        String id = requestId;
        requestId = null;
        isDetecting = false;
        ResultManager.Holder.INSTANCE.callback = null;
        errorListener.onFailed(id, status.getOutsideCode(), status.getMessage());
    }
}
