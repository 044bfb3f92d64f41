/*
 * Counts time on the view's own message queue. start posts step every STEP ms, and each step adds
 * STEP to elapsed and redraws. The step that reaches DURATION calls the callback instead of
 * posting again. onDraw turns elapsed into a clockwise arc from the top.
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
 * A ring that fills over five seconds; at the end it reports onCountDownFinish, unless cancelled.
 */
public class SunProgressView extends View {

    /**
     * 5000 ms in 50 ms steps makes 100 steps; after 2500 ms the arc sweeps 180 degrees.
     */
    private static final long DURATION = 5000;
    private static final long STEP = 50;

    public interface CountDownCallBack {
        void onCountDownFinish();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CountDownCallBack callBack;
    private long elapsed;
    private final Runnable step = this::step;

    public SunProgressView(Context context) {
        super(context);
    }

    public SunProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownCallBack(CountDownCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        // Removing a pending step first keeps a restart from running two chains of steps at once.
        cancel();
        elapsed = 0;
        postDelayed(step, STEP);
    }

    public void cancel() {
        // Stops the chain but keeps elapsed, so the ring stays as far as it got.
        removeCallbacks(step);
    }

    private void step() {
        elapsed += STEP;
        invalidate();
        if (elapsed >= DURATION) {
            if (callBack != null) callBack.onCountDownFinish();
        } else {
            postDelayed(step, STEP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ThemeColorUtil.getThemeColor(getContext()));
        canvas.drawArc(new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke), -90, 360f * elapsed / DURATION, false, paint);
    }
}
