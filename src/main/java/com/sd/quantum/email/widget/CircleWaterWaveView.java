/*
 * Draws a grey disc and fills it from the bottom with theme colour to a height set by the
 * percentage. The canvas is clipped to the circle so the straight-edged fill takes the disc's
 * shape.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeColorUtil;

/**
 * A circle filled with water from the bottom up to a percentage.
 */
public class CircleWaterWaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private int percent;

    public CircleWaterWaveView(Context context) {
        super(context);
    }

    public CircleWaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The percentage filled, 0 to 100.
     */
    public void setProgress(int percent) {
        // Clamped to 0..100, then redrawn.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        // Clipping first keeps the rectangle below inside the circle.
        canvas.clipPath(circle);
        paint.setColor(0xFFE0E0E0);
        canvas.drawPath(circle, paint);
        paint.setColor(ThemeColorUtil.getThemeColor(getContext()));
        // The fill top is the circle's bottom minus percent of its diameter: a 200-pixel square
        // has r = 100, so 25 gives 100 + 100 − 50 = 150.
        float top = getHeight() / 2f + r - 2 * r * percent / 100f;
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
