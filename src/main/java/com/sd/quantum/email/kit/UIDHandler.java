package com.sd.quantum.email.kit;

/**
 * How many messages one page load brings.
 */
public class UIDHandler {

    private static volatile int loadCount = 20;

    public static void setLoadCount(int count) {
        if (count > 0) {
            loadCount = count;
        }
    }

    public static int getLoadCount() {
        return loadCount;
    }
}
