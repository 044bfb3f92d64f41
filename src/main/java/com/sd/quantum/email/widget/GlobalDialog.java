package com.sd.quantum.email.widget;

import android.content.Context;

/**
 * The one notice over whatever screen is in front (a mail account's binding was removed): a message and OK.
 */
public class GlobalDialog extends EmailWidgetHelper {

    private static GlobalDialog instance;

    private GlobalDialog(Context context) {
        super(context);
        setSingleButton();
    }

    /**
     * The notice of this screen; a screen that was left gets a new one.
     */
    public static synchronized GlobalDialog getInstance(Context context) {
        if (instance == null || instance.getContext() != context && !instance.isShowing()) {
            instance = new GlobalDialog(context);
        }
        return instance;
    }

    /**
     * Shows the message, replacing the one shown.
     */
    public void showMessage(String message) {
        setMessage(message);
        if (!isShowing()) {
            show();
        }
    }
}
