/*
 * Builds a dark text view, shows it in a PopupWindow dropped below the anchor, and posts the
 * dismissal on the anchor after the delay. show and showTipPopup lead to the same code.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short tip in a pop-up just below a view, gone after some milliseconds.
 */
public class TipPopupUtil {

    public static void showTip(Activity activity, View anchor, String text, int durationMs) {
        // A finishing activity gets no popup at all.
        if (activity.isFinishing()) {
            return;
        }
        TextView view = new TextView(activity);
        // 10 dp in pixels, truncated rather than rounded: at density 2.75 that is 27.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0xE6333333);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(anchor);
        // The popup is dismissed only if it is still showing and the activity is not finishing, so
        // a popup closed earlier is left alone.
        anchor.postDelayed(() -> {
            if (popup.isShowing() && !activity.isFinishing()) {
                popup.dismiss();
            }
        }, durationMs);
    }

    /**
     * Same as showTip.
     */
    public static void show(Activity activity, View anchor, String text, int durationMs) {
        showTip(activity, anchor, text, durationMs);
    }

    /**
     * Same as showTip.
     */
    public static void showTipPopup(Activity activity, View anchor, String text, int durationMs) {
        showTip(activity, anchor, text, durationMs);
    }
}
