/*
 * Routes every toast through ToastUtil2, taking EmailApplication's context when the caller gives
 * none.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.email.EmailApplication;

/**
 * Same as ToastUtil2; without a context, the app's.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        ToastUtil2.show(context, msg);
    }

    public static void show(String msg) {
        ToastUtil2.show(EmailApplication.getContext(), msg);
    }

    public static void showToast(Context context, String msg) {
        ToastUtil2.show(context, msg);
    }
}
