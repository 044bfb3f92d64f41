/*
 * Keeps at most one progress dialog open. showProgress first dismisses the one held in current,
 * then builds a white box with a spinner and the text, shows it and stores it. The dismiss aliases
 * all lead to dismissProgress, and both core methods are synchronized on the class.
 */
package com.sd.quantum.email.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sd.quantum.email.gdmy.R;

/**
 * The one progress dialog of the app: a spinner and a text. A new one replaces the shown one.
 */
public class CustomProgressDialog {

    /**
     * The dialog now showing, or null after a dismiss.
     */
    private static Dialog current;

    public static synchronized void showProgress(Context context, String content, boolean cancelable) {
        // Closing the old one first keeps two dialogs from stacking.
        dismissProgress();
        Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels; at density 2 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(content);
        text.setTextColor(Color.BLACK);
        text.setPadding(padding, padding, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        // cancelable decides whether back closes the dialog.
        dialog.setCancelable(cancelable);
        dialog.show();
        current = dialog;
    }

    /**
     * Same as showProgress.
     */
    public static void showDialog(Context context, String content, boolean cancelable) {
        showProgress(context, content, cancelable);
    }

    public static synchronized void dismissProgress() {
        if (current != null) {
            try {
                current.dismiss();
            } catch (Exception e) {
                // its window is gone with its activity
            }
            // Cleared even when dismiss threw, so the next call does not try again.
            current = null;
        }
    }

    /**
     * Same as dismissProgress.
     */
    public static void dismiss() {
        dismissProgress();
    }

    /**
     * Same as dismissProgress.
     */
    public static void dismissDialog() {
        dismissProgress();
    }
}
