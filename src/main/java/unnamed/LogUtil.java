package unnamed;

import android.util.Log;

/**
 * 应用日志
 */
public class LogUtil {

    private static final String TAG = "QEmail";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(Exception e) {
        Log.i(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Same as error.
     */
    public static void logException(Exception e) {
        error(e);
    }
}
