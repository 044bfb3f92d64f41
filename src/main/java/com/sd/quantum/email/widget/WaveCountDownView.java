/*
 * Drives the inherited water level from a chain of posts one second apart. startCountDown stops
 * any running chain, resets to SECONDS and ticks at once. Each tick sets the level, reports, and
 * posts the next tick a second later.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Counts down five seconds, its water level falling; onTick gets the seconds left each second, onFinish the end.
 */
public class WaveCountDownView extends CircleWaterWaveView {

    private static final int SECONDS = 5;

    public interface CountDownCallBack {
        void onTick(int seconds);

        void onFinish();
    }

    private CountDownCallBack callBack;
    private int left;
    private final Runnable tick = this::tick;

    public WaveCountDownView(Context context) {
        super(context);
    }

    public WaveCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownCallBack(CountDownCallBack callBack) {
        this.callBack = callBack;
    }

    public void startCountDown() {
        stopCountDown();
        left = SECONDS;
        tick();
    }

    public void stopCountDown() {
        removeCallbacks(tick);
    }

    private void tick() {
        // Five seconds left gives 100, four gives 80, down to 0 at the end. onTick sees 5 to 1,
        // and onFinish follows at 0 with no further post.
        setProgress(left * 100 / SECONDS);
        if (left == 0) {
            if (callBack != null) callBack.onFinish();
            return;
        }
        if (callBack != null) callBack.onTick(left);
        left--;
        postDelayed(tick, 1000);
    }
}
