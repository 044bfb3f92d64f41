/*
 * Adapts the inherited checked-change listener so that both listener types here receive this
 * switch, typed as Switch, instead of a CompoundButton.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch whose listener gets this switch.
 */
public class Switch extends SwitchCompat {

    public interface CheckedChangeListener {
        void onCheckedChanged(Switch view, boolean isChecked);
    }

    public interface CompoundButtonOnCheckedChangeListener {
        void onCheckedChanged(Switch buttonView, boolean isChecked);
    }

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        // The cast picks the inherited overload, which would otherwise be ambiguous for a lambda.
        // Since there is only one inherited listener, setting either kind replaces what was set
        // before.
        setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (button, checked) -> listener.onCheckedChanged(this, checked));
    }

    /**
     * Same as the other setOnCheckedChangeListener.
     */
    public void setOnCheckedChangeListener(CompoundButtonOnCheckedChangeListener listener) {
        setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (button, checked) -> listener.onCheckedChanged(this, checked));
    }
}
