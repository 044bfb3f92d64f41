package com.sd.quantum.email.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.sd.quantum.email.gdmy.R;

import unnamed.ThemeColorUtil;

/**
 * The quick-reply button that floats over a mail's page, at the bottom right, at its idle opacity.
 */
public class QuickReplyView extends AppCompatTextView {

    public QuickReplyView(Context context) {
        super(context);
        setText(R.string.watch_quick_reply_button);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ThemeColorUtil.getThemeColor(context));
        setBackground(circle);
    }

    public QuickReplyView(Context context, AttributeSet attrs) {
        this(context);
    }

    /**
     * The opacity while nobody touches it, 0 to 1.
     */
    public void setIdleAlpha(float alpha) {
        setAlpha(alpha);
    }

    /**
     * Puts the button over the activity's window, where a later setContentView leaves it.
     */
    public void show() {
        if (!isShowing()) {
            int size = (int) (56 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            params.setMargins(0, 0, size / 2, size * 2);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this, params);
        }
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        return getParent() != null;
    }
}
