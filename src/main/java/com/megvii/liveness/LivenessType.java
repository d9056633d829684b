/*
 * A single shared instance whose type field is read and written directly.
 */
package com.megvii.liveness;

/**
 * 当前活体类型，0时预览更大
 */
public class LivenessType {
    public static final LivenessType INSTANCE = new LivenessType();

    public int type;
}
