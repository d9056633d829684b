/*
 * A single method receiving each frame's bytes with its width and height.
 */
package com.megvii.liveness;

/**
 * 每一帧相机数据（NV21）交给算法
 */
public interface FrameCallback {
    void onFrame(byte[] data, int width, int height);
}
