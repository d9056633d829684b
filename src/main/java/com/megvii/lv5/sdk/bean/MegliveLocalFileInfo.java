/*
 * Mutable path fields; ScreenFilePacker sets filePath and the detection screen sets
 * screenFilePath.
 */
package com.megvii.lv5.sdk.bean;

/**
 * 本地活体文件与录屏文件的路径
 */
public class MegliveLocalFileInfo {
    public String filePath;
    public String screenFilePath;

    public String getFilePath() {
        return filePath;
    }

    public String getScreenFilePath() {
        return screenFilePath;
    }
}
