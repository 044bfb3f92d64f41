package unnamed;

import java.io.File;

/**
 * Deletes the app's log files once they are reported.
 */
public class LogCleaner {

    public static void clearAll() {
        File dir = LogUtil.getDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
