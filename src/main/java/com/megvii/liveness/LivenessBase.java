/*
 * Base for a liveness session holding parameters, a running flag and the onResult and onError
 * hooks that subclasses implement. finishLiveness turns the engine's status index into a
 * StatusCode, reads the stored result from the LivenessManager singleton, and either reports an
 * error at once or packs and uploads the result; the upload's reply code then chooses between
 * onResult and a network error.
 */
package com.megvii.liveness;

import android.content.Context;

import com.google.gson.JsonParser;
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;

import java.nio.charset.StandardCharsets;

/**
 * 活体会话的公共状态与检测结束后的处理
 */
public abstract class LivenessBase {

    public static class SessionParams {
        public int mode;
        public String host;
        public String language;
    }

    public final SessionParams sessionParams = new SessionParams();

    public volatile boolean isRunning;

    /**
     * Static, so all sessions share one queue, created and started by the first finished detection
     * that gets past the status check.
     */
    private static RequestQueue requestQueue;

    public abstract void onResult(int resultCode, String msg, String bizToken, MegliveLocalFileInfo fileInfo,
                                  byte[] bestFrameBytes, byte[] envFrameBytes);

    public abstract void onError(StatusCode statusCode, String token, MegliveLocalFileInfo fileInfo,
                                 byte[] bestFrameBytes, byte[] envFrameBytes);

    /**
     * 检测结束：活体完成时打包并上传活体数据，上传成功后回调结果；其余状态按错误回调
     */
    public void finishLiveness(Context context, int statusIndex, MegLiveDetectConfig config, Object extra) {
        final StatusCode status = StatusCode.fromIndex(statusIndex);
        // LivenessManager.finish must have stored this result before this call.
        final DetectResult result = LivenessManager.Holder.INSTANCE.result;
        final String bizToken = config.getBizToken();
        if (status != StatusCode.LIVENESS_FINISH) {
            onError(status, bizToken, result.fileInfo, result.bestFrame, result.envFrame);
            return;
        }
        // Packing also sets fileInfo.filePath, so both outcomes after the upload carry that path.
        byte[] data = ScreenFilePacker.pack(context, bizToken, result);
        if (requestQueue == null) {
            requestQueue = new RequestQueue(null, new BasicNetwork(), 1);
            requestQueue.start();
        }
        requestQueue.add(new Request<Integer>(sessionParams.host + "api/face/liveness/upload", data) {
            @Override
            public Integer parseResponse(byte[] response) {
                String body = new String(response, StandardCharsets.UTF_8);
                return JsonParser.parseString(body).getAsJsonObject().get("code").getAsInt();
            }

            @Override
            public void deliverResponse(Integer code) {
                // Only 200 calls onResult, with LIVENESS_FINISH's code 1000 and its message; any
                // other code becomes a network error.
                if (code == 200) {
                    onResult(status.getOutsideCode(), status.getMessage(), bizToken, result.fileInfo,
                            result.bestFrame, result.envFrame);
                } else {
                    deliverError(null);
                }
            }

            @Override
            public void deliverError(Exception error) {
                onError(StatusCode.NETWORK_ERROR, bizToken, result.fileInfo, result.bestFrame, result.envFrame);
            }
        });
    }
}
