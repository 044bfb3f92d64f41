/*
 * A check box with the AppCompat behaviour unchanged; both constructors only pass their arguments
 * on.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatCheckBox;

public class ThemeCheckBox extends AppCompatCheckBox {

    public ThemeCheckBox(Context context) {
        super(context);
    }

    public ThemeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
