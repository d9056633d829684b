/*
 * Pairs one detection's config with a resources field that stays null until assigned.
 */
package com.megvii.liveness;

import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;

/**
 * 一次检测的请求：配置与加载好的资源
 */
public class LivenessRequest {
    public final MegLiveDetectConfig config;
    public ResourceLoader resources;

    public LivenessRequest(MegLiveDetectConfig config) {
        this.config = config;
    }
}
