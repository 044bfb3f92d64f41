/*
 * Logs to logcat under one tag and, once setDir gives a folder, also appends each line to a file
 * for that day in the folder. Every public method writes to logcat first and then calls write,
 * which returns at once while the folder is null. Exceptions go to the file as their full stack
 * trace.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用日志：写到 logcat，AppInitializer 设定目录后也按天写入文件
 */
public class LogUtil {

    private static final String TAG = "QEmail";
    /**
     * Volatile, so a folder set on one thread is seen by writers on others.
     */
    private static volatile File dir;

    /**
     * The folder of the day files; null writes to logcat alone.
     */
    static void setDir(File logDir) {
        dir = logDir;
    }

    static File getDir() {
        return dir;
    }

    private static synchronized void write(String level, String msg) {
        // Read once into a local, so a setDir call during this write cannot switch folders
        // halfway.
        File folder = dir;
        if (folder == null) {
            return;
        }
        folder.mkdirs();
        // The file name and the line's time come from the same Date, so a line at 23:59:59.999
        // lands in that day's file.
        Date now = new Date();
        File file = new File(folder, "app-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        // Append mode keeps the day's earlier lines. A write failure is only reported to logcat
        // and never reaches the caller.
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log file not written", e);
        }
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
        write("I", String.valueOf(msg));
    }

    public static void log(Exception e) {
        Log.i(TAG, String.valueOf(e.getMessage()), e);
        write("I", Log.getStackTraceString(e));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
        write("D", String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
        write("E", String.valueOf(msg));
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        write("E", Log.getStackTraceString(e));
    }

    /**
     * Same as error.
     */
    public static void logException(Exception e) {
        error(e);
    }
}
