/*
 * Draws nine dots on a 3 x 3 grid sized to the view. Dots in the list given to setPoints are lit
 * in the theme colour and the rest drawn in a fixed grey; setPoints asks for a redraw after each
 * new list.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeColorUtil;

/**
 * A small 3 x 3 grid that shows which dots a pattern uses.
 */
public class PatternLockerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> points = new ArrayList<>();

    public PatternLockerIndicator(Context context) {
        super(context);
    }

    public PatternLockerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dots (0 to 8) to show lit.
     */
    public void setPoints(List<?> points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float radius = Math.min(w, h) / 5;
        for (int dot = 0; dot < 9; dot++) {
            // contains tests with a boxed Integer, so only a list of Integers, such as a
            // PatternLocker pattern, lights any dot.
            paint.setColor(points.contains(dot) ? ThemeColorUtil.getThemeColor(getContext()) : 0xFFBDBDBD);
            canvas.drawCircle(w * (dot % 3 + 0.5f), h * (dot / 3 + 0.5f), radius, paint);
        }
    }
}
