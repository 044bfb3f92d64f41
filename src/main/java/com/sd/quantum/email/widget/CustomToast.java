/*
 * Shows a custom toast in the centre of the screen: an optional icon, then a bold title above the
 * text. Before a new toast is built, the one kept in current is cancelled, so a new toast replaces
 * the one showing instead of waiting in line behind it. cancelToast clears that slot.
 */
package com.sd.quantum.email.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an icon, a title and a text, in the middle of the screen; one at a time.
 */
public class CustomToast {

    /**
     * The last toast shown, kept so the next call or cancelToast can cancel it.
     */
    private static Toast current;

    /**
     * Shows the toast; iconRes is a drawable shown left of the texts when showIcon is set.
     */
    public static void showToast(Context context, String title, String content, int iconRes, boolean showIcon) {
        // Cancelling first makes the new toast appear at once.
        cancelToast();
        LinearLayout layout = new LinearLayout(context);
        // 12 dp in pixels, used for the outer padding and as the gap right of the icon.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xE6333333);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // When showIcon is false, iconRes is never read.
        if (showIcon) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            icon.setPadding(0, 0, padding, 0);
            layout.addView(icon);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(Color.WHITE);
        texts.addView(titleView);
        texts.addView(contentView);
        layout.addView(texts);
        // The toast is created on the application context, while its views are built with the
        // given context.
        current = new Toast(context.getApplicationContext());
        current.setView(layout);
        current.setGravity(Gravity.CENTER, 0, 0);
        current.setDuration(Toast.LENGTH_SHORT);
        current.show();
    }

    public static void cancelToast() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
