/*
 * Turns touches into a dot pattern on a 3 x 3 grid and draws it. A press starts a fresh pattern,
 * each dot the finger comes near is added once, and on release the listener gets a copy of the
 * pattern and whether it reaches MIN_POINTS. onDraw paints the dots, the joins in drawn order and,
 * while drawing, a line from the last dot to the finger. Cell sizes are read from the current view
 * size on every call, so hit tests and drawing follow a resize.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sd.quantum.email.gdmy.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeColorUtil;

/**
 * A 3 x 3 grid of dots, numbered 0 to 8 row by row, through which a pattern is drawn. When the finger lifts the
 * listener gets the dots in drawn order; fewer than four is not a pattern.
 */
public class PatternLocker extends View {

    /** the fewest dots of a pattern */
    private static final int MIN_POINTS = 4;

    public interface PatternListener {
        void onComplete(boolean normal, String errorMsg, List<Integer> pattern);
    }

    /**
     * Shared by all dots and lines; its stroke width and colour are set again on every onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pattern = new ArrayList<>();
    private PatternListener listener;
    private float touchX;
    private float touchY;
    /**
     * True between a press and its release or cancel; only then is the line to the finger drawn.
     */
    private boolean drawing;

    public PatternLocker(Context context) {
        super(context);
    }

    public PatternLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the drawn pattern.
     */
    public void reset() {
        pattern.clear();
        drawing = false;
        invalidate();
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    private float centerX(int dot) {
        return cellWidth() * (dot % 3 + 0.5f);
    }

    private float centerY(int dot) {
        return cellHeight() * (dot / 3 + 0.5f);
    }

    /**
     * The dot under the point, within a third of a cell of its center, or -1.
     */
    private int dotAt(float x, float y) {
        // The hit circle's radius is a third of the smaller cell side, so circles of neighbouring
        // dots never overlap. In a 300 x 300 view the cells are 100 wide, dot 5 is centred at
        // (250, 150), and any touch within about 33.3 of that point returns 5.
        float radius = Math.min(cellWidth(), cellHeight()) / 3;
        for (int dot = 0; dot < 9; dot++) {
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= radius) {
                return dot;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                drawing = true;
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                int dot = dotAt(touchX, touchY);
                // A dot already in the pattern is skipped, so a pattern never repeats a dot.
                if (dot >= 0 && !pattern.contains(dot)) {
                    pattern.add(dot);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A release that touched no dot reports nothing. The listener gets a copy, so the
                // next press clearing the pattern leaves that copy intact.
                if (listener != null && !pattern.isEmpty()) {
                    boolean normal = pattern.size() >= MIN_POINTS;
                    listener.onComplete(normal, normal ? null : getContext().getString(R.string.setting_gesture_tip_short),
                            new ArrayList<>(pattern));
                }
                break;
            default:
                // A cancel or other action ends the rubber line but keeps the dots and calls no
                // listener.
                drawing = false;
        }
        invalidate();
        // Claiming every event, the press included, keeps the moves and release of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = ThemeColorUtil.getThemeColor(getContext());
        float radius = Math.min(cellWidth(), cellHeight()) / 8;
        paint.setStrokeWidth(radius / 2);
        for (int dot = 0; dot < 9; dot++) {
            paint.setColor(pattern.contains(dot) ? color : 0xFFBDBDBD);
            canvas.drawCircle(centerX(dot), centerY(dot), radius, paint);
        }
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)), centerX(pattern.get(i)), centerY(pattern.get(i)), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
