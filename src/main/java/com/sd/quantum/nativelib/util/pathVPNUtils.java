/*
 * Returns the absolute path of the app's external files directory, or null when external storage
 * is not mounted or the directory cannot be obtained.
 */
package com.sd.quantum.nativelib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class pathVPNUtils {

    public static String getExternalStoragePath(Context context) {
        String filesPath = null;

        // 外部存储已挂载时返回应用私有的外部文件目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = context.getExternalFilesDir("");
            if (externalFilesDir != null) {
                filesPath = externalFilesDir.getAbsolutePath();
            }
        }

        return filesPath;
    }

}
