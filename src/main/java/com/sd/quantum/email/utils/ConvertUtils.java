package com.sd.quantum.email.utils;

import android.content.res.Resources;

/**
 * Density-independent pixels in pixels, by the screen's density.
 */
public class ConvertUtils {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
