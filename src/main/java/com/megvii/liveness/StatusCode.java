/*
 * fromIndex scans all constants for a matching index and throws IllegalArgumentException when none
 * matches, so finishLiveness stops before any callback on an unknown index.
 */
package com.megvii.liveness;

/**
 * SDK状态表：index为引擎内部编号，outsideCode为回调给集成方的结果码
 */
public enum StatusCode {
    LIVENESS_FINISH(0, 1000, "活体检测完成"),
    ILLEGAL_PARAMETER(1, 1001, "参数错误：%s"),
    REQUEST_FREQUENTLY(2, 1002, "请求过于频繁"),
    USER_CANCEL(3, 1003, "用户取消"),
    NO_CAMERA_PERMISSION(4, 1004, "无法打开相机，请检查相机权限"),
    NETWORK_ERROR(5, 1005, "网络请求失败"),
    /**
     * Outside codes are not contiguous: the timeout reports 1018, not 1006.
     */
    LIVENESS_TIMEOUT(6, 1018, "活体检测超时");

    private final int index;
    private final int outsideCode;
    private final String message;

    StatusCode(int index, int outsideCode, String message) {
        this.index = index;
        this.outsideCode = outsideCode;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    /**
     * This is the code listeners receive, for example 1002 for a rejected second start.
     */
    public int getOutsideCode() {
        return outsideCode;
    }

    public String getMessage() {
        return message;
    }

    public static StatusCode fromIndex(int index) {
        for (StatusCode status : values()) {
            if (status.index == index) {
                return status;
            }
        }
        throw new IllegalArgumentException("unknown status index " + index);
    }
}
