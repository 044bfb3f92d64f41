/*
 * Fixes the range at 0 to 100 in both constructors and passes only changes made by the user to a
 * single listener, so setValue moves the thumb without calling it back.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider from 0 to 100 (the quick-reply button's opacity) that reports the value the user sets.
 */
public class PointBar extends AppCompatSeekBar {

    public interface ValueChangeListener {
        void onValueChanged(int value);
    }

    public PointBar(Context context) {
        super(context);
        setMax(100);
    }

    public PointBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setListener(ValueChangeListener listener) {
        // Installs the seek bar's one change listener, replacing any set before; the start and
        // stop of dragging are ignored.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
