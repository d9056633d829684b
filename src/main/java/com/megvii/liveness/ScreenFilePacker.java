/*
 * Static helpers: getConfig reads the current orientation, buildRequest wraps a config in a
 * LivenessRequest, and pack turns a detection result into a UTF-8 JSON body that it returns for
 * upload and also saves in the cache directory.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import com.google.gson.Gson;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 界面方向配置、检测请求与活体数据打包
 */
public class ScreenFilePacker {

    public static class ScreenConfig {
        public boolean isLandscape;
        // Configuration.ORIENTATION_*：1竖屏，2横屏，0未定义
        public int orientation;
    }

    public static ScreenConfig getConfig(Context context) {
        ScreenConfig config = new ScreenConfig();
        config.orientation = context.getResources().getConfiguration().orientation;
        // Only landscape sets isLandscape; portrait and undefined both leave it false.
        config.isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        return config;
    }

    public static LivenessRequest buildRequest(MegLiveDetectConfig config) {
        return new LivenessRequest(config);
    }

    /**
     * 把检测结果打包为上传内容，并写入本地活体文件（fileInfo.filePath）
     */
    public static byte[] pack(Context context, String bizToken, DetectResult result) {
        // Insertion order is kept, so the JSON keys come out as bizToken, code, bestFrame,
        // envFrame.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bizToken", bizToken);
        data.put("code", result.status.getOutsideCode());
        data.put("bestFrame", Base64.encodeToString(result.bestFrame, Base64.NO_WRAP));
        data.put("envFrame", Base64.encodeToString(result.envFrame, Base64.NO_WRAP));
        byte[] bytes = new Gson().toJson(data).getBytes(StandardCharsets.UTF_8);
        // Named by token, so packing the same token again overwrites the file.
        File file = new File(context.getCacheDir(), "meglive_" + bizToken + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            result.fileInfo.filePath = file.getPath();
        } catch (IOException e) {
            // On a write failure filePath is not updated, and the bytes are still returned.
            e.printStackTrace();
        }
        return bytes;
    }
}
