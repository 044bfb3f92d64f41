package com.sd.quantum.email.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.email.gdmy.R;

/**
 * A notice dialog: a title, a message, a tip, and confirm and cancel buttons (or confirm alone). Its text may be
 * set after show. The app's other small dialogs build on it.
 */
public class EmailWidgetHelper extends Dialog {

    /** the shortest time between two taps that count */
    private static final long DOUBLE_CLICK_MS = 800;
    private static long lastClick;

    private final TextView title;
    private final TextView message;
    private final TextView tip;
    protected final TextView cancel;
    protected final TextView confirm;
    /** a third button, hidden unless a dialog uses it */
    protected final TextView other;
    private ConfirmListener confirmListener;
    /** what cancel does instead of closing the dialog */
    protected Runnable cancelAction;

    /**
     * A tap on confirm.
     */
    public interface ConfirmListener {
        void SaveOnClick();
    }

    public EmailWidgetHelper(Context context) {
        super(context);
        setContentView(R.layout.email_widget_dialog);
        title = findViewById(R.id.tv_widget_title);
        message = findViewById(R.id.tv_widget_message);
        tip = findViewById(R.id.tv_widget_tip);
        cancel = findViewById(R.id.tv_widget_cancel);
        confirm = findViewById(R.id.tv_widget_confirm);
        other = findViewById(R.id.tv_widget_other);
        cancel.setOnClickListener(v -> onCancelClicked());
        confirm.setOnClickListener(v -> onConfirmClicked());
        build();
    }

    /**
     * A tap on cancel: the cancel action, or closing the dialog without one.
     */
    protected void onCancelClicked() {
        if (cancelAction != null) {
            cancelAction.run();
        } else {
            dismiss();
        }
    }

    /**
     * A tap on confirm: the confirm listener, or closing the dialog without one.
     */
    protected void onConfirmClicked() {
        if (confirmListener != null) {
            confirmListener.SaveOnClick();
        } else {
            dismiss();
        }
    }

    /**
     * True for a tap that follows the last counted one too closely; a counted tap is noted.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClick = now;
        return false;
    }

    public void setTitle(String text) {
        title.setText(text);
        build();
    }

    /**
     * Same as setTitle.
     */
    public void setTitleText(String text) {
        setTitle(text);
    }

    public void setMessage(String text) {
        message.setText(text);
        build();
    }

    /**
     * Same as setMessage.
     */
    public void setMessageText(String text) {
        setMessage(text);
    }

    /**
     * Same as setMessage.
     */
    public void setContent(String text) {
        setMessage(text);
    }

    /**
     * Same as setMessage.
     */
    public void setContentText(String text) {
        setMessage(text);
    }

    public void setTip(String text) {
        tip.setText(text);
        build();
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    /**
     * Leaves only the confirm button.
     */
    public void setSingleButton() {
        cancel.setVisibility(View.GONE);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Hides the texts that are empty.
     */
    public void build() {
        for (TextView view : new TextView[]{title, message, tip}) {
            view.setVisibility(view.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same as build.
     */
    public void initViews() {
        build();
    }
}
