/*
 * Computes the liveness screen's geometry from screen and preview sizes in init: a guide circle, a
 * camera texture sized to it, a smaller preview texture, and the Y positions of the action image,
 * tips and vertical guide. Results live in public fields of the shared INSTANCE. The two
 * rectangles are also packed into TextureTransform objects in screen-normalized coordinates. init
 * must run before any field is read. computeImageY later overwrites the imageY that init set.
 * Orientation comes from ScreenFilePacker's config, and the context comes from the session
 * singleton when it has one.
 */
package com.megvii.liveness;

import android.content.Context;
import android.content.res.Configuration;

import com.megvii.lv5.sdk.R;

/**
 * 活体界面中圆框、纹理、提示文案等元素的坐标计算
 */
public class CoordinateManager {
    /**
     * Single shared instance, so every caller reads and writes the same fields.
     */
    public static final CoordinateManager INSTANCE = new CoordinateManager();


    public Context context;

    public float screenRatio;  // 圆心高度占屏幕高度的比例
    public float previewScale = 0.78f;  // 预览纹理相对纹理的缩放比例
    public float circleRadius = 0; // 圆半径
    public float centerX = 0; // 圆中点
    public float centerY = 0;
    public float blurCenterX;
    public float blurCenterY;
    public float textureTop;
    public float failTipsY;
    public float actionTipsY;
    public float finishTipsY;
    public float countDownTipsY;
    public float colorTipsY;
    public float aX;
    public float aY;
    public float bX;
    public float bY;
    public float aXPreview;
    public float aYPreview;
    public float bXPreview;
    public float bYPreview;
    public float textureWidth;
    public float textureHeight;
    public float previewTextureWidth;
    public float previewTextureHeight;

    public float imageY;
    public float imageAdjustSize;

    public float verticalY;

    public float verticalWidth;
    public float verticalHeight;

    // 是否是自定义布局适配的结果
    public boolean isCustomAdjusted;

    // 以屏幕为坐标系的归一化矩形
    public TextureTransform transform;
    public TextureTransform transformPreview;

    public float wbLeft;
    public float wbRight;

    // 外部可以从当前对象获取TextureTransform
    public TextureTransform getTransformPreview() {
        return transformPreview;
    }

    public float rawWidth= 0;
    public float scaledWidth= 0;
    /**
     * If any size is zero, every field keeps its previous value. Portrait example: a 1080x1920
     * screen with a 640x480 preview and type 0 gives circleRadius 459, centerY 710.4, textureTop
     * 251.4, a 918x1224 texture and a 780x1040 preview texture.
     */
    public void init(int screenWidth, int screenHeight,  int previewWidth ,  int previewHeight) {
        if (screenHeight == 0 || screenWidth == 0 || previewWidth == 0 || previewHeight == 0) {
            return;
        }
        // The result handler's context is the fallback. A non-null session context replaces it.
        context = LivenessResultHandler.Holder.INSTANCE.context;
        Context sessionContext = LivenessSession.SessionHolder.INSTANCE.context;
        if (sessionContext != null) {
            context = sessionContext;
        }
        // 是否是横屏 false是竖屏
        boolean isLandscape = ScreenFilePacker.getConfig(context).isLandscape;
        screenRatio = isLandscape ? 0.54f : 0.37f;
        //如果是横屏展示，按屏幕高度和预览比例计算宽度
        if (isLandscape) {
            // In landscape, the layout width is screen height times the preview aspect. For
            // example, 1080 high with 640x480 gives scaledWidth 1440, so centerX is 720 whatever
            // screenWidth is.
            rawWidth = screenHeight;
            // 拿到当前的视频比例然后重新计算
            float previewRatio = (float) previewWidth / (float) previewHeight;
            scaledWidth = rawWidth * previewRatio;
        }
        LivenessType livenessType = LivenessType.INSTANCE;
        //默认不调整过
        isCustomAdjusted = false;
        if (!isLandscape) {
            circleRadius = screenWidth * 0.85f / 2.0f;

            centerX = screenWidth / 2.0f;
            // 竖屏使用screenHeight
            centerY = screenHeight * screenRatio;
        } else {
            circleRadius = rawWidth * 0.6f / 2.0f;
            // 横屏使用scaledWidth
            centerX = scaledWidth / 2.0f;
            centerY = rawWidth * screenRatio;
        }
        // 横屏、竖屏都使用centerY
        textureTop = centerY - circleRadius;
        // Same width/height ratio as above. In portrait it stretches the texture height (918 wide
        // gives 1224); in landscape it stretches the width.
        float previewRatio = (float) (previewWidth / (previewHeight * 1.0));
        float adjustCircleRedius = circleRadius;
        if (!isLandscape) {
            textureWidth = Math.round(2 * adjustCircleRedius);
            textureHeight = Math.round(textureWidth * previewRatio);
        } else {
            textureHeight = Math.round(2 * adjustCircleRedius);
            textureWidth = Math.round(textureHeight * previewRatio);
        }

        //调整后的比例
        if (livenessType.type == 0) {
            previewScale = 0.85f;
        } else {
            previewScale = 0.78f;
        }

        previewTextureWidth = Math.round(textureWidth * previewScale);
        previewTextureHeight = Math.round(textureHeight * previewScale);

        //两个点归一化处理
        int aX_Int = (screenWidth - (int) textureWidth) / 2;
        aX = aX_Int * 1.0f / screenWidth;
        // 根据屏幕高度划分不同的位置
        aY = Math.round(screenRatio * screenHeight - textureHeight / 2.0f) * 1.0f / screenHeight;
        bX = 1.0f - aX;
        // aY centers the texture on screenRatio*screenHeight: round(710.4-612) = 98, and 98/1920 ≈
        // 0.051. bY adds 1224/1920 to that, giving about 0.689.
        bY = (textureHeight / screenHeight) + aY;

        int aX_Preview_Int = (screenWidth - (int) previewTextureWidth) / 2;
        aXPreview = aX_Preview_Int * 1.0f / screenWidth;
        // 根据屏幕高度划分不同的位置，竖屏时比例增加0.02
        float finallyScreenRatio = isLandscape ? screenRatio : screenRatio + 0.02f;
        aYPreview = Math.round(finallyScreenRatio * screenHeight - previewTextureHeight / 2.0f) * 1.0f / screenHeight;
        bXPreview = 1.0f - aXPreview;
        bYPreview = (previewTextureHeight / screenHeight) + aYPreview;

        imageY = textureTop * 0.3f;

        //动作上图片的实际宽度
        int actionImageWidthPx = context.getResources().getDimensionPixelSize(R.dimen.action_animation_image_size);
        int orientation = ScreenFilePacker.getConfig(context).orientation;
        int customPx = DisplayUtils.dpToPx(context, 56);
        int minCustomPx = DisplayUtils.dpToPx(context, 36);
        // Portrait and landscape keep 56dp above the image and center it in the rest. If that rest
        // is negative, the image is scaled from the space below 36dp and isCustomAdjusted is set.
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example with textureTop 251.4, a 56dp margin of 168px and a 120px image: textRemains
            // is (251.4-168-120)/2 = -18.3, so the adjusted branch runs.
            float textRemains = (textureTop - customPx - actionImageWidthPx) / 2;
            imageAdjustSize = actionImageWidthPx;
            if (textRemains < 0) {
                isCustomAdjusted = true;
                // 空间不足时按剩余高度缩放图片
                imageAdjustSize = 1.1f * (textureTop - minCustomPx);
                // The shrunken image sits 5% of its new size below the 36dp line.
                imageY = minCustomPx + 0.05f * imageAdjustSize;
            } else {
                imageY = customPx + textRemains;
            }
        } else {
            // Other orientation values keep the image size and place its top two thirds of the way
            // down the gap left above the texture.
            imageAdjustSize = actionImageWidthPx;
            imageY = (textureTop - actionImageWidthPx) * 2 / 3;
        }
        // A small or negative textureTop can push imageY below zero, so it is clamped to 0.
        if (imageY < 0) {
            imageY = 0;
        }
        // Compact mode puts the countdown half a screen width below the circle center. Action tips
        // go 22dp lower, and fail tips share the countdown line.
        if(FeatureFlags.isCompact) {
            countDownTipsY = (float) (centerY + screenWidth / 2.0);
            actionTipsY = countDownTipsY + DisplayUtils.dpToPx(context, 22);
            failTipsY = countDownTipsY;
            finishTipsY = centerY;
        } else {
            if (!isLandscape) {
                // Tips are placed from a line halfway between the circle's top and its center,
                // with the countdown above the action tips.
                float upperBoundary = centerY - (circleRadius / 2.0f);
                actionTipsY = (upperBoundary - DisplayUtils.dpToPx(context, 24)) * 1.08f;
                countDownTipsY = actionTipsY - DisplayUtils.dpToPx(context, 24);
                finishTipsY = centerY;
                failTipsY = textureTop * 0.7f;
            } else {
                float upperBoundary = centerY - (circleRadius / 2.0f);
                actionTipsY = (upperBoundary - DisplayUtils.dpToPx(context, 24)) * 1.03f;
                countDownTipsY = actionTipsY - DisplayUtils.dpToPx(context, 16);
                finishTipsY = centerY - DisplayUtils.dpToPx(context, 20);
                failTipsY = (textureTop + DisplayUtils.dpToPx(context, 39)) / 2;
            }
        }
        colorTipsY = textureTop * 0.3f;
        // The vertical guide is sized from the circle radius. With radius 459 it is about 505 wide
        // and 345 high.
        verticalWidth = circleRadius * 1.1f;
        // 竖屏距离比例 0.684f
        verticalHeight = verticalWidth / 1.4615384f;
        int tipMarginBottom = DisplayUtils.dpToPx(context, 6);
        int tipHeight = context.getResources().getDimensionPixelSize(R.dimen.meglive_liveness_home_device_vertical_remind_size);
        // In non-compact mode the guide moves up by half the tip height plus half the tip margin,
        // so guide and tip together stay centered on centerY.
        if(FeatureFlags.isCompact) {
            verticalY = centerY - verticalHeight / 2.0f;
        } else {
            verticalY = centerY - verticalHeight / 2.0f - tipHeight / 2.0f - tipMarginBottom / 2.0f;
        }

        transform = new TextureTransform(aX, aY, bX, bY);

        transformPreview = new TextureTransform(aXPreview, aYPreview, bXPreview, bYPreview);

        // The blur center is in texture pixels, 8% below the texture's middle.
        blurCenterX = textureWidth / 2.0f;
        blurCenterY = 1.08f * textureHeight / 2.0f;

        //掉转坐标到rect坐标系，mstate_pos =mstate_pos.y * texture_height / preview_texture_height  此处预览需要加一个缩放系数。
        wbRight = 1.0f - (blurCenterY - circleRadius - textureHeight * (1 - previewScale) / 2.0f) / previewTextureHeight;
        wbLeft = wbRight - circleRadius * 2.0f / previewTextureHeight;

        // Both bounds are clamped into the range 0 to 1.
        if (wbRight > 1.0f) {
            wbRight = 1.0f;
        }

        if (wbLeft < 0) {
            wbLeft = 0;
        }
    }

    /**
     * Recomputes imageY, stores it in the field and returns it. Example: circleRadius 459 gives
     * max 146.88, and textureTop 251.4 with aimHeight 100 gives gap 151. With width 120, the image
     * is centered in the remaining 31px, so imageY is 115.5.
     */
    public float computeImageY(int aimHeight, int width) {
        // 0.16是魔法数
        float max = 2 * circleRadius * 0.16f;
        // 先取整再比较
        float gap = (int) (textureTop - aimHeight);
        // 空间不足时对齐到aimHeight，否则在剩余空间中居中
        if (gap <= Math.min(width, max)) {
            imageY = aimHeight;
        } else {
            imageY = (gap - Math.min(width, max)) / 2 + aimHeight;
        }
        return imageY;
    }

    /**
     * Returns the midpoint between the given value and textureTop, so init must have set
     * textureTop first.
     */
    public float computeTipsY(int width) {
        return (textureTop + width) / 2;
    }


    /**
     * Dumps every computed field for debugging. The circle and blur fields print under their u_
     * names.
     */
    @Override
    public String toString() {
        return "CoordinateManager{" +
                "previewScale=" + previewScale +
                ", u_circle_redius=" + circleRadius +
                ", u_center_x=" + centerX +
                ", u_center_y=" + centerY +
                ", u_blur_center_x=" + blurCenterX +
                ", u_blur_center_y=" + blurCenterY +
                ", textureTop=" + textureTop +
                ", failTipsY=" + failTipsY +
                ", actionTipsY=" + actionTipsY +
                ", finishTipsY=" + finishTipsY +
                ", countDownTipsY=" + countDownTipsY +
                ", colorTipsY=" + colorTipsY +
                ", aX=" + aX +
                ", aY=" + aY +
                ", bX=" + bX +
                ", bY=" + bY +
                ", aX_preview=" + aXPreview +
                ", aY_preview=" + aYPreview +
                ", bX_preview=" + bXPreview +
                ", bY_preview=" + bYPreview +
                ", textureWidth=" + textureWidth +
                ", textureHeight=" + textureHeight +
                ", previewTextureWidth=" + previewTextureWidth +
                ", previewTextureHeight=" + previewTextureHeight +
                ", imageY=" + imageY +
                ", imageAdjustSize=" + imageAdjustSize +
                ", verticalY=" + verticalY +
                ", verticalWidth=" + verticalWidth +
                ", verticalHeight=" + verticalHeight +
                ", isCustomAdjusted=" + isCustomAdjusted +
                ", transform=" + transform +
                ", transformPreview=" + transformPreview +
                ", wbLeft=" + wbLeft +
                ", wbRight=" + wbRight +
                '}';
    }
}
