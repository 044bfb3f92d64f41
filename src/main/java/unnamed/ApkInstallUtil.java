/*
 * Forwards an install request to ApkInstaller, which opens the package in the system installer.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 安装下载的新版本安装包
 */
public class ApkInstallUtil {

    /**
     * Same as ApkInstaller.install.
     */
    public static void install(Context context, File apk) {
        ApkInstaller.install(context, apk);
    }
}
