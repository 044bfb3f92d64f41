/*
 * Scales a fraction to the inherited progress as a whole percent, rounding half up: 0.375 becomes
 * 37.5 and then 38, and 1 becomes 100.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A CircleWaterWaveView set by a fraction, 0 to 1.
 */
public class WaveProgressView extends CircleWaterWaveView {

    public WaveProgressView(Context context) {
        super(context);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFraction(float fraction) {
        setProgress(Math.round(fraction * 100));
    }
}
