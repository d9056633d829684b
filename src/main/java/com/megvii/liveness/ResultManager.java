/*
 * Shared instance; LivenessManager sets callback on start and clears it in fail.
 */
package com.megvii.liveness;

/**
 * 持有当前检测的结束回调，会话结束时清空
 */
public class ResultManager {
    public FinishListener callback;

    public static final class Holder {
        public static final ResultManager INSTANCE = new ResultManager();
    }
}
