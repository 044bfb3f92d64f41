package unnamed;

import android.content.Context;

/**
 * Same as ToastUtil2.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        ToastUtil2.show(context, msg);
    }

    public static void showToast(Context context, String msg) {
        ToastUtil2.show(context, msg);
    }
}
