/*
 * Supplies fixed SDK constants and builds the per-account soft key directory paths under the app's
 * external files area.
 */
package com.sd.quantum.email.cipher;

import android.content.Context;

import com.sd.quantum.email.utils.SharePreferenceUtil;

/**
 * 密钥相关基本常量
 */

public class CipherBase {

    //设备类型
    public static final int serverType = 1;

    public static final String appName = "QuantumApp";

    //管理员pin
    public static final String adminPin = "12345678";

    //用户pin
    public static final String userPin = "12345678";

    /**
     * 当前用户的软密钥目录
     */
    public static String getSoftPath(Context context) {
        //获取当前用户名
        String userAccount = SharePreferenceUtil.getUserAccount(context);
        // The path is rebuilt on each call from the stored account, so it follows account changes;
        // it ends with a slash.
        return "/sdcard/Android/data/" + context.getPackageName() + "/files/softkey/" + userAccount + "/";
    }

    /**
     * 密钥父目录
     */
    public static String getSoftParentPath(Context context) {
        // Same prefix as getSoftPath without the account segment, so each account's directory sits
        // under it.
        return "/sdcard/Android/data/" + context.getPackageName() + "/files/softkey/";
    }


}
