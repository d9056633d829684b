/*
 * Holds the integrator's settings for one liveness detection: biz token, host, language, mode, and
 * switches for the loading page and screen recording. Each field has a plain getter and setter
 * with no checks. Unset strings therefore stay null, mode stays 0, and both flags stay false.
 * LoadingActivity passes an instance through its static config into ScreenFilePacker.buildRequest.
 */
package com.megvii.lv5.sdk.manager;

/**
 * 集成方配置
 */
public class MegLiveDetectConfig {
    /**
     * No setter validates its value, so an empty or null token is passed on unchanged.
     */
    private String bizToken;
    private String host;
    private String language;
    // 3：结束时把环境帧与最佳帧交给FrameResultCallback
    private int mode;
    private boolean enterLoadingPage;
    private boolean screenRecord;

    public String getBizToken() {
        return bizToken;
    }

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isEnterLoadingPage() {
        return enterLoadingPage;
    }

    public void setEnterLoadingPage(boolean enterLoadingPage) {
        this.enterLoadingPage = enterLoadingPage;
    }

    public boolean isScreenRecord() {
        return screenRecord;
    }

    public void setScreenRecord(boolean screenRecord) {
        this.screenRecord = screenRecord;
    }
}
