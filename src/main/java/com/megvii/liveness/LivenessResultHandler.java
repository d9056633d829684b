/*
 * Routes the results of a detection run to a DetectFrameCallback held by the shared
 * Holder.INSTANCE. onResult delivers the final outcome, with any file paths and the best frame,
 * then drops the callback. notifyResult passes on intermediate codes and decides whether the run
 * ends. The context field is the first context CoordinateManager.init reads.
 */
package com.megvii.liveness;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;
import com.megvii.lv5.sdk.manager.DetectFrameCallback;

public class LivenessResultHandler extends LivenessBase {

    public DetectFrameCallback callback;

    //处理回调结果
    @Override
    public void onResult(int resultCode, String msg,
                         String bizToken,
                         MegliveLocalFileInfo fileInfo,
                         byte[] bestFrameBytes, byte[] envFrameBytes) {
        // Clears the pending upload task and the global detecting flag before anything is
        // reported.
        TrackUploader.currentTask = null;

        LivenessManager.isDetecting = false;
        isRunning = false;
        if (callback != null) {
            if ((fileInfo != null)) {
                String filePath = fileInfo.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    callback.setFilePath(filePath);
                }

                String screenFilePath = fileInfo.getScreenFilePath();
                if (!TextUtils.isEmpty(screenFilePath)) {
                    callback.setScreenFileInfo(fileInfo);
                }
            }
            callback.onDetectFinish(resultCode, msg, bizToken, bestFrameBytes);
            // Cleared after delivery, so later results for this run reach no callback.
            callback = null;
        }
    }

    //错误情况
    @Override
    public void onError(StatusCode statusCode, String token, MegliveLocalFileInfo fileInfo, byte[] bestFrameBytes, byte[] envFrameBytes) {
        // Error results pass null file info, so no file paths are forwarded.
        onResult(statusCode.getOutsideCode(), statusCode.getMessage(), token, null, bestFrameBytes, envFrameBytes);
    }


    //通知回调结果
    public void notifyResult(int code, String msg) {
        // REQUEST_FREQUENTLY only informs the callback; the run and callback stay alive.
        if (code == StatusCode.REQUEST_FREQUENTLY.getOutsideCode()) {
            // 这里保留回调，不置null
            if (callback != null) {
                callback.notifyResult(code, msg);
            }
        } else {
            if (callback != null) {
                callback.notifyResult(code, msg);
                // Only LIVENESS_FINISH keeps the callback for the onResult that follows. Any other
                // code ends the run.
                if (code != StatusCode.LIVENESS_FINISH.getOutsideCode()) {
                    callback = null;
                    isRunning = false;
                }

            }
        }
    }

    public Context context;
    public void finishWithStatus(StatusCode status) {
        notifyResult(status.getOutsideCode(), status.getMessage());
    }

    public static final class Holder {
        /**
         * Created on first access to Holder, through JVM class initialization.
         */
        public static final LivenessResultHandler INSTANCE = new LivenessResultHandler();
    }
}
