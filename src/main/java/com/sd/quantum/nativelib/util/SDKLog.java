/*
 * Writes tagged log lines to a text file under the app's external files directory, one file per
 * week of the year. init must run first: it deletes oversized files, creates the week's file, sets
 * isInit and trims the folder to the newest files. Until then every log call is dropped. Each
 * public d/i/v/w/e call goes through log, which adds a prefix for warnings and errors and then
 * appends a timestamped line. All state is static and shared by every caller.
 */
package com.sd.quantum.nativelib.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SDKLog {
    private static Boolean MYLOG_SWITCH = true; // 日志文件总开关
    private static Boolean MYLOG_WRITE_TO_FILE = true; // 日志写入文件开关
    private static char MYLOG_TYPE = 'v'; // 输入日志类型，w代表只输出告警信息等，v代表输出所有信息
    private static int LOG_FILE_NUM = 2; // 保留的日志文件数量
    /**
     * 1024 * 1024 * 1024 = 1073741824 bytes; delMaxLog removes any log file longer than this.
     */
    private static int LOG_FILE_MAX_SIZE = 1024 * 1024 * 1024; //日志文件最大文件，默认是1G
    private static String logDirPath = null; // 日志文件目录
    private static File logFile = null;
    private static String LOG_FILE_NAME_PREFIX = "VPN_SDK_log";
    /**
     * Stays false until init has chosen logFile; log checks it so that nothing is written before a
     * file exists.
     */
    private static boolean isInit = false;

    private static SimpleDateFormat logTimefmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    private static String TAG = SDKLog.class.getSimpleName();


    /**
     * MYLOG_TYPE only decides whether warnings and errors get a prefix; the file write below runs
     * for every level once init has run and file writing is switched on. With the default 'v', w
     * and e calls get their prefixes.
     */
    private static void log(String tag, String msg, char level) {
        if (MYLOG_SWITCH) {
            switch (level) {
                case 'd':
                    if ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE) {
                    }
                    break;
                case 'v':
                    if ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE) {
                    }
                    break;
                case 'i':
                    if ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE) {
                    }
                    break;
                case 'w':
                    if ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE) {
                        tag = "[警告]" + tag;
                    }
                    break;
                case 'e':
                    if ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE) {
                        tag = "[错误]" + tag;
                    }
                    break;
            }
            if (MYLOG_WRITE_TO_FILE && isInit)
                writeLogtoFile(String.valueOf(level), tag, msg);
        }
    }

    /**
     * A null msg throws NullPointerException here, because toString is called before log.
     */
    public static void d(String tag, Object msg) { // 调试信息
        log(tag, msg.toString(), 'd');
    }

    public static void i(String tag, Object msg) { // 信息，相当于Log.i
        log(tag, msg.toString(), 'i');
    }

    public static void v(String tag, Object msg) {
        log(tag, msg.toString(), 'v');
    }

    public static void w(String tag, Object msg) { // 警告信息
        log(tag, msg.toString(), 'w');
    }

    public static void e(String tag, Object msg) { // 错误信息
        log(tag, msg.toString(), 'e');
    }

    public static void d(String tag, String msg) {
        log(tag, msg, 'd');
    }

    public static void i(String tag, String msg) {
        log(tag, msg, 'i');
    }

    public static void v(String tag, String msg) {
        log(tag, msg, 'v');
    }

    public static void w(String tag, String msg) {
        log(tag, msg, 'w');
    }

    public static void e(String tag, String msg) {
        log(tag, msg, 'e');
    }


    /**
     * 初始化日志目录和本周的日志文件
     *
     * @param context
     */
    public static void init(Context context) {


        int week = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        // In late December WEEK_OF_YEAR can already read 1; adding 52 turns it into 53, so those
        // days use a different file name from the first week of January.
        if (month >= 11 && week <= 1) {
            week += 52;
        }

        logDirPath = context.getExternalFilesDir(null) + "/log";
        // Oversized files are removed before the current file is chosen, so an oversized
        // current-week file is deleted and then recreated empty below.
        String msg = delMaxLog(logDirPath);

        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        logFile = new File(logDir.toString(),
                LOG_FILE_NAME_PREFIX + week + ".txt");
        if (!logFile.exists()) {
            try {
                boolean result = logFile.createNewFile();
                String logMsg = "日志文件" + logFile.getAbsolutePath() + "不存在，新创建日志文件" + (result ? "成功" : "失败");

            } catch (Exception e) {
                String logMsg = "创建日志" + logFile.getAbsolutePath() + "文件出错：" + e.getMessage();
            }
        }
        // Set before the two log calls below so that their messages go into the new file.
        isInit = true;
        if (!msg.isEmpty()) {
            i(TAG, "[过大日志删除记录]" + msg);
        }
        // This write also updates logFile's modification time, so it sorts among the newest when
        // delOldLog orders files newest-first.
        d(TAG, "当前日志存放位置：" + logFile.getAbsolutePath());
        delOldLog(logDirPath);
    }


    private static void writeLogtoFile(String logType, String tag, String msg) {// 新建或打开日志文件
        Date nowtime = new Date();

        // Each line reads time/level/tag/message, with the time formatted as yyyy-MM-dd HH:mm:ss.
        String needWriteMessage = logTimefmt.format(nowtime) + "/" + logType + "/" + tag + "/" + msg;
        try {
            // The file is opened and closed on every call, so no writer is kept between calls; an
            // IOException only prints a stack trace and that message is lost.
            FileWriter filerWriter = new FileWriter(logFile, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            try {
                bufWriter.write(needWriteMessage);
                bufWriter.newLine();
            } finally {
                bufWriter.close();
                filerWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void delOldLog(String direPath) {
        List<File> logfilelist = getLogFileSort(direPath);
        // Files arrive newest-first, so indexes 0 and 1 (LOG_FILE_NUM = 2) are kept and each later
        // file is deleted; with 5 files, indexes 2, 3 and 4 go.
        if (logfilelist.size() <= LOG_FILE_NUM) {
            d(TAG, "当前日志文件数量为" + logfilelist.size() + "，未超过" + LOG_FILE_NUM + "个，不需删除");
            return;
        }
        for (int i = 0; i < logfilelist.size(); i++) {
            if (i < LOG_FILE_NUM) {
                i(TAG, "日志文件" + logfilelist.get(i).getName() + "未过期，可以保留");
            } else {
                i(TAG, "日志文件" + logfilelist.get(i).getName() + "已经过期，将予以删除");
                if (logfilelist.get(i).exists()) {
                    logfilelist.get(i).delete();
                } else {
                    d(TAG, "日志文件" + logfilelist.get(i).getName() + "不存在，无法执行删除操作");
                }
            }
        }
    }

    private static String delMaxLog(String direPath) {
        List<File> logfilelist = getLogFileSort(direPath);
        String result = "";
        for (int i = 0; i < logfilelist.size(); i++) {
            // The current week's file is checked too; the returned text lists each deletion or
            // failed deletion so that init can log it.
            if (logfilelist.get(i).length() > LOG_FILE_MAX_SIZE) {
                String filename = logfilelist.get(i).getName();
                if (logfilelist.get(i).delete()) {
                    result += "日志文件" + filename + "大小超过" + LOG_FILE_MAX_SIZE + "，已经被删除\n";
                } else {
                    result += "日志文件" + filename + "大小超过" + LOG_FILE_MAX_SIZE + "，但删除失败！\n";
                }
            }
        }
        return result;
    }

    private static List<File> getLogFileSort(String path) {
        List<File> files = new ArrayList<>();
        files = getLogFiles(path, files);
        if (files != null && files.size() > 0) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // A larger lastModified sorts first, giving the newest-first order that
                    // delOldLog relies on.
                    if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
        return files;
    }

    /**
     * Walks subfolders recursively and collects each file whose name contains the prefix anywhere;
     * a null listing returns what was gathered so far.
     */
    private static List<File> getLogFiles(String path, List<File> files) {
        File realFile = new File(path);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            if (subfiles == null) {
                d(TAG, "获取日志文件列表失败（null）");
                return files;
            }
            for (File file : subfiles) {
                if (file.isDirectory()) {
                    getLogFiles(file.getAbsolutePath(), files);
                } else {
                    if (file.getName().contains(LOG_FILE_NAME_PREFIX)) {
                        files.add(file);
                    }
                }
            }
        }
        return files;
    }
}
