/*
 * Four immutable coordinates; toString prints them in field order, for example
 * TextureTransform{0.0, 0.1, 1.0, 0.9}.
 */
package com.megvii.liveness;

/**
 * 以屏幕为坐标系的归一化矩形，a为左上角，b为右下角
 */
public class TextureTransform {
    public final float aX;
    public final float aY;
    public final float bX;
    public final float bY;

    public TextureTransform(float aX, float aY, float bX, float bY) {
        this.aX = aX;
        this.aY = aY;
        this.bX = bX;
        this.bY = bY;
    }

    @Override
    public String toString() {
        return "TextureTransform{" + aX + ", " + aY + ", " + bX + ", " + bY + '}';
    }
}
