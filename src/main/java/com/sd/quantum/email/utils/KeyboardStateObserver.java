package com.sd.quantum.email.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard of an activity opens and closes: the keyboard counts as open while the visible
 * part of the window is more than a quarter shorter than the window.
 */
public class KeyboardStateObserver {

    /**
     * The keyboard opened or closed.
     */
    public interface OnKeyboardVisibilityListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private final View root;
    private OnKeyboardVisibilityListener listener;
    private boolean shown;

    private KeyboardStateObserver(Activity activity) {
        root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(this::check);
    }

    public static KeyboardStateObserver getInstance(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    private void check() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        boolean open = height - visible.height() > height / 4;
        if (open != shown && listener != null) {
            shown = open;
            if (open) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
