package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志、压缩包用的时间文字
 */
public class TimeUtil {

    /**
     * The time now, yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentTime() {
        return DateUtil.getCurrentTime();
    }

    /**
     * The time now for a file name, yyyyMMddHHmmss.
     */
    public static String getFileTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Same as getFileTimestamp.
     */
    public static String getFileNameTime() {
        return getFileTimestamp();
    }
}
