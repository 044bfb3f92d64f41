/*
 * An AppCompatCheckBox under the app's own name, built from code or from layout XML, with nothing
 * added.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatCheckBox;

public class CheckBox extends AppCompatCheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
