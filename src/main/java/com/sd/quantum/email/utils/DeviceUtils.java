package com.sd.quantum.email.utils;

import android.os.Build;

/**
 * 设备品牌
 */
public class DeviceUtils {

    /** brands whose keyboards correct mail addresses unless the field asks for plain input */
    public static final String PRIMARY_PLAIN_INPUT_BRAND = "HUAWEI";
    public static final String SECONDARY_PLAIN_INPUT_BRAND = "HONOR";

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
