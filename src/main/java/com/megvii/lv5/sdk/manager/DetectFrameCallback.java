/*
 * Carries the same callbacks as DetectCallback, except that onDetectFinish also hands over the
 * best frame as a byte array.
 */
package com.megvii.lv5.sdk.manager;

import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;

/**
 * 同DetectCallback，结束时附带最佳帧
 */
public interface DetectFrameCallback {
    void notifyResult(int code, String msg);

    void setFilePath(String filePath);

    void setScreenFileInfo(MegliveLocalFileInfo fileInfo);

    void onDetectFinish(int resultCode, String msg, String bizToken, byte[] bestFrameBytes);
}
