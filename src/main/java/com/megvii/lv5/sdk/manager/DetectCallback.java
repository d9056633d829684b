/*
 * Receives a detection's outcome: a result code with its message, the recorded file path, the
 * screen file info, and the final result with its biz token.
 */
package com.megvii.lv5.sdk.manager;

import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;

/**
 * 集成方回调：notifyResult(1000)后依次回调文件与onDetectFinish；其他notifyResult结果码表示失败
 */
public interface DetectCallback {
    void notifyResult(int code, String msg);

    void setFilePath(String filePath);

    void setScreenFileInfo(MegliveLocalFileInfo fileInfo);

    void onDetectFinish(int resultCode, String msg, String bizToken);
}
