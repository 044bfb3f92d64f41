/*
 * A SwitchCompat whose listener receives this switch instead of a plain CompoundButton.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The main list's switch between showing mail summaries and the short list.
 */
public class ContentSmartSwitch extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ContentSmartSwitch view, boolean isSelected);
    }

    public ContentSmartSwitch(Context context) {
        super(context);
    }

    public ContentSmartSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener must not be null, since the wrapper calls it on every change without
        // checking.
        setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (button, checked) -> listener.onCheckedChanged(this, checked));
    }
}
