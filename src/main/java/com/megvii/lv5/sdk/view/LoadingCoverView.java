/*
 * Draws a progress ring centred in the view, a quarter of its smaller side in radius, starting at
 * twelve o'clock and sweeping clockwise. The ring is drawn only while state is PROGRESSING; with
 * the default null state, nothing is drawn. The ring's style is a 12 px anti-aliased stroke.
 */
package com.megvii.lv5.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载页的进度环，progress为0到100
 */
public class LoadingCoverView extends View {

    public enum State {
        PROGRESSING
    }

    public float progress;
    public State state;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2196F3"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == State.PROGRESSING) {
            // For a 400x300 view, the radius is 75, so the arc's bounds run from 125 to 275
            // horizontally and from 75 to 225 vertically. At progress 25, the sweep is 90 degrees.
            float radius = Math.min(getWidth(), getHeight()) / 4f;
            canvas.drawArc(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius,
                    getHeight() / 2f + radius, -90f, 360f * progress / 100f, false, paint);
        }
    }
}
