/*
 * Entry point for a liveness run reported through a DetectCallback. startDetect checks its inputs,
 * claims the run under a lock, copies config into sessionParams, then either opens LoadingActivity
 * or builds a request and calls startLiveness. Intermediate codes and failures go to notifyResult.
 * The final outcome goes to onResult, which also clears the shared detecting flags. isRunning and
 * callback are set together and cleared together on failure, so a second startDetect is ignored
 * while a run is active. In mode 3 the env and best frames also go to resultCallback.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;
import com.megvii.lv5.sdk.loading.LoadingActivity;
import com.megvii.lv5.sdk.manager.DetectCallback;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.bralevex.library.FrameResultCallback;

public class LivenessSession extends LivenessBase {

    /**
     * Application context saved by startDetect; CoordinateManager.init also reads it.
     */
    public Context context;

    public DetectCallback callback;

    /**
     * Receives the frame bytes at most once, in mode 3 on a finished run, and is then cleared.
     */
    public FrameResultCallback resultCallback;

    public MegLiveDetectConfig detectConfig;
    public String bizToken;

    public static final class SessionHolder {
        /**
         * Created on first access to SessionHolder, through JVM class initialization.
         */
        public static final LivenessSession INSTANCE = new LivenessSession();
    }

    //处理回调结果
    @Override
    public void onResult(int resultCode, String msg,
                         String bizToken,
                         MegliveLocalFileInfo fileInfo,
                         byte[] bestFrameBytes, byte[] envFrameBytes) {
        TrackUploader.currentTask = null;
        // 模式3且活体完成时把两帧图像回调给集成方
        if (resultCallback != null && sessionParams.mode == 3 && resultCode == StatusCode.LIVENESS_FINISH.getOutsideCode()) {
            resultCallback.onFrames(envFrameBytes, bestFrameBytes);
            resultCallback = null;
        }

        LivenessManager.isDetecting = false;
        isRunning = false;
        if (callback != null) {
            // Clears the callback held by ResultManager's shared instance before this session's
            // callback reports.
            ResultManager.Holder.INSTANCE.callback = null;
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
            // The callback is cleared first, so each run reports its final result at most once and
            // a run started from inside onDetectFinish keeps its own callback.
            DetectCallback finished = callback;
            callback = null;
            finished.onDetectFinish(resultCode, msg, bizToken);
        }
    }

    //错误情况
    @Override
    public void onError(StatusCode statusCode, String token, MegliveLocalFileInfo fileInfo, byte[] bestFrameBytes, byte[] envFrameBytes) {
        // The error path passes null file info, so no file paths reach the callback.
        onResult(statusCode.getOutsideCode(), statusCode.getMessage(), token, null, bestFrameBytes, envFrameBytes);
    }


    //通知回调结果
    public void notifyResult(int code, String msg) {
        // REQUEST_FREQUENTLY only informs; the callback and the run stay alive.
        if (code == StatusCode.REQUEST_FREQUENTLY.getOutsideCode()) {
            // 这里保留DetectCallback，不置null
            if (callback != null) {
                callback.notifyResult(code, msg);
            }
        } else {
            if (callback != null) {
                callback.notifyResult(code, msg);
                // LIVENESS_FINISH keeps the callback for the later onResult. Any other code ends
                // the run, which frees the session for a new startDetect.
                if (code != StatusCode.LIVENESS_FINISH.getOutsideCode()) {
                    callback = null;
                    isRunning = false;
                }

            }
        }
    }


    //启动入口
    public void startDetect(final Context context, MegLiveDetectConfig dConfig, DetectCallback detectCallback) {
        // Without a callback nothing can be reported, so the call is dropped with no state change.
        if (detectCallback == null) {
            return;
        }
        //参数检查
        if (context == null) {
            // Told to this caller alone, so a running session keeps its callback and state.
            detectCallback.notifyResult(StatusCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(StatusCode.ILLEGAL_PARAMETER.getMessage(), "Context"));
            return;
        }
        // Keeping the application context stops the singleton from holding an Activity.
        this.context = context.getApplicationContext();
        //同步控制
        synchronized (this) {
            if (isRunning) {
                // 这里不需要回调，不然新任务的回调会被清掉
                return;
            }
            //设置运行状态
            isRunning = true;
            callback = detectCallback;
        }

        // From here on, failures go through notifyResult, which tells the new callback and
        // releases isRunning.
        if (dConfig == null) {
            notifyResult(StatusCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(StatusCode.ILLEGAL_PARAMETER.getMessage(), "MegLiveDetectConfig"));
            return;
        }
        this.detectConfig = dConfig;

        if (TextUtils.isEmpty(detectConfig.getBizToken())) {
            notifyResult(StatusCode.ILLEGAL_PARAMETER.getOutsideCode(), String.format(StatusCode.ILLEGAL_PARAMETER.getMessage(), "MegLiveDetectConfig:bizToken"));
            return;
        }
        this.bizToken = detectConfig.getBizToken();
        // Copies mode, host and language into the shared session parameters. Mode 3 later enables
        // the frame callback in onResult.
        sessionParams.mode = dConfig.getMode();
        sessionParams.host = dConfig.getHost();
        sessionParams.language = dConfig.getLanguage();
        if (detectConfig.isEnterLoadingPage()) {
            //设置请求参数，并跳转页面
            Context liveContext = this.context;
            // Config reaches LoadingActivity through a static field, not the intent. autoStart is
            // reset before launch.
            LoadingActivity.config = this.detectConfig;
            Intent intent = new Intent(liveContext, LoadingActivity.class);
            // NEW_TASK is needed because the stored context is the application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LoadingActivity.autoStart = false;
            liveContext.startActivity(intent);
        } else {
            // Without the loading page, the request is built here, given resources from
            // ResourceLoader, and started directly.
            LivenessRequest request = ScreenFilePacker.buildRequest(detectConfig);
            request.resources = ResourceLoader.create(this.context, null);
            startLiveness(request);
        }
    }

    // 开始检测，加载页也从这里开始
    public void startLiveness(LivenessRequest request) {
        //完成回调
        FinishListener finish = new FinishListener() {
            //正常结束活体
            @Override
            public void onSuccess(String requestId, DetectResult detectResult) {
                // Reports LIVENESS_FINISH first, which keeps the callback, then hands the result's
                // status index to finishLiveness.
                StatusCode status = StatusCode.LIVENESS_FINISH;
                notifyResult(status.getOutsideCode(), status.getMessage());
                finishLiveness(context, detectResult.status.getIndex(), detectConfig, null);
            }
        };

        // 错误回调
        ErrorListener error = new ErrorListener() {
            @Override
            public void onFailed(String requestId, int errorCode, String errorReason) {
                // Because errors go through notifyResult, the callback is dropped and the session
                // freed unless the code is REQUEST_FREQUENTLY or LIVENESS_FINISH.
                notifyResult(errorCode, errorReason);
            }
        };
        LivenessManager.Holder.INSTANCE.startLiveness(context.getApplicationContext(), request, finish, error, null);
    }
}
