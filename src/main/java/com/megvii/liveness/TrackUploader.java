/*
 * Holds a single static request reference shared across the process.
 */
package com.megvii.liveness;

/**
 * 埋点上传，每次检测结束时丢弃进行中的任务
 */
public class TrackUploader {
    public static Request<?> currentTask;
}
