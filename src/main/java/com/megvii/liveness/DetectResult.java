/*
 * Holds a detection's status and its best and environment frames, plus a file info object that
 * packing and the detection screen later fill with paths.
 */
package com.megvii.liveness;

import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;

/**
 * 一次检测的结果
 */
public class DetectResult {
    public final StatusCode status;
    public final byte[] bestFrame;
    public final byte[] envFrame;
    public final MegliveLocalFileInfo fileInfo = new MegliveLocalFileInfo();

    public DetectResult(StatusCode status, byte[] bestFrame, byte[] envFrame) {
        this.status = status;
        this.bestFrame = bestFrame;
        this.envFrame = envFrame;
    }
}
