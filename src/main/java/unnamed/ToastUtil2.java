/*
 * Every public method ends in toast, which posts a Toast to the main thread with the application
 * context, so callers may be on any thread. Only showToastLong uses the long duration.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示文字，可从任何线程调用
 */
public class ToastUtil2 {

    /**
     * Bound to the main looper when the class loads, whatever thread touches the class first.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void toast(Context context, String msg, int duration) {
        // The application context keeps a queued toast from holding an activity. A context whose
        // application context is null is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The toast is posted even when called from the main thread, so it appears after the
        // current message rather than during the call.
        MAIN.post(() -> Toast.makeText(app, msg, duration).show());
    }

    public static void show(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Same as show.
     */
    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Same as show.
     */
    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Same as show.
     */
    public static void showTip(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Same as show.
     */
    public static void showInfo(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Same as show.
     */
    public static void showSuccess(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Same as show.
     */
    public static void showError(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Same as show.
     */
    public static void showFailure(Context context, String msg) {
        show(context, msg);
    }
}
