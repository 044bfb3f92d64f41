/*
 * Draws a grey ring, then a theme-coloured arc over it that runs clockwise from the top as far as
 * the percentage, with the rounded percentage written in the centre. setProgress clamps the value
 * and redraws.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeColorUtil;

/**
 * A ring filled clockwise to a percentage, with the percentage in its middle.
 */
public class CipherProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;

    public CipherProgress(Context context) {
        super(context);
    }

    public CipherProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The percentage filled, 0 to 100.
     */
    public void setProgress(float percent) {
        // Clamped to 0..100: 120 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setProgress(int percent) {
        setProgress((float) percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. The ring is inset by one stroke width so the
        // thick line stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(ThemeColorUtil.getThemeColor(getContext()));
        // Starts at -90° (12 o'clock) and sweeps percent × 3.6°: 25 gives 90°, ending at 3
        // o'clock.
        canvas.drawArc(ring, -90, percent * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
        // The baseline is moved down a third of the text size so the digits sit near the vertical
        // middle.
        canvas.drawText(Math.round(percent) + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
