/*
 * Installs itself once as the handler for uncaught exceptions on all threads and keeps the handler
 * that was there before, so each crash is logged first and then passed on. init must run before
 * any crash, because uncaughtException uses the context it stores.
 */
package com.sd.quantum.email.crash;

import android.content.Context;
import android.util.Log;

import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to crash_logInfo/crash-&lt;time&gt;.log in the app's data folder, where
 * CrashUploadActivity lists it, and remembers the file so that MainActivity offers to report it at the next start;
 * then hands the exception on.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final MyCrashHandler INSTANCE = new MyCrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static MyCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept because this singleton lives as long as the process.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without this check a second init would save this handler as defaultHandler, and passing
        // the exception on would call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            // the folder CrashUploadActivity lists
            File dir = new File(android.os.Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + "/crash_logInfo");
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
            File log = new File(dir, "crash-" + time + ".log");
            // Closing the writer flushes the log before its path is saved.
            try (PrintWriter out = new PrintWriter(log, "UTF-8")) {
                out.println(thread.getName());
                e.printStackTrace(out);
            }
            SharePreferenceUtil.setLastCrashLogPath(context, log.getPath());
        } catch (Exception failure) {
            // A failed write is only logged, so the exception still reaches the earlier handler.
            Log.e("MyCrashHandler", "crash log not written", failure);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
