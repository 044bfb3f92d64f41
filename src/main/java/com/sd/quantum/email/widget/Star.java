/*
 * Builds a ten-point star path sized to the view on every draw, then fills or outlines it
 * according to the flag that setFlag stores before asking for a redraw.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The star of a mail: a five-pointed star, filled yellow when the mail is starred, grey outline when not.
 */
public class Star extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean flag;

    public Star(Context context) {
        super(context);
    }

    public Star(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlag(boolean starred) {
        flag = starred;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // At 0.9 of the half side, the tips leave room for the outline stroke.
        float outer = Math.min(cx, cy) * 0.9f;
        Path star = new Path();
        for (int i = 0; i < 10; i++) {
            // Vertices step 36 degrees from straight up: even ones sit on the outer radius and odd
            // ones at 0.45 of it. i = 0 gives the top tip at (cx, cy - outer), and i = 1 gives an
            // inner corner 36 degrees clockwise.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : outer * 0.45f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
        paint.setStyle(flag ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(outer / 8);
        paint.setColor(flag ? 0xFFF5B400 : 0xFFBDBDBD);
        canvas.drawPath(star, paint);
    }
}
