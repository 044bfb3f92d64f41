/*
 * Sets up a Dialog through chained with-calls that each return the dialog: content view, window
 * size, dimming, gravity, entry animation and whether a tap outside cancels it. Each window call
 * does nothing when getWindow returns null.
 */
package com.sd.quantum.email.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog set up by a chain of calls: its view, size, dimming, gravity, the side it slides in from, and whether a
 * tap outside closes it.
 */
public class BaseDialog extends Dialog {

    /** where the dialog slides in from */
    public enum AnimInType {
        /**
         * Only BOTTOM gets its own animation; the other four share the standard dialog one.
         */
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog withContentView(View view) {
        setContentView(view);
        return this;
    }

    public BaseDialog withLayoutParams(ViewGroup.LayoutParams params) {
        Window window = getWindow();
        if (window != null) {
            // Only the width and height of the params are applied.
            window.setLayout(params.width, params.height);
        }
        return this;
    }

    public BaseDialog withDimAmount(float amount) {
        Window window = getWindow();
        if (window != null) {
            // The dim flag is added so that the dim amount takes effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(amount);
        }
        return this;
    }

    public BaseDialog withGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
        return this;
    }

    public BaseDialog withAnimIn(AnimInType type) {
        Window window = getWindow();
        if (window != null && type == AnimInType.BOTTOM) {
            // The input-method animation, so the dialog slides in like a keyboard.
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        } else if (window != null) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        return this;
    }

    public BaseDialog withOutsideCancel(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }
}
