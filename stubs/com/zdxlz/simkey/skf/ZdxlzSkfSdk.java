/*
 * Stand-in for the SIM key SDK (com.zdxlz.simkey, a device that can't be had here): a plain stand-in. It
 * "connects" to a simulated SIM key at once, from a driver thread as a device would; the key SDK stand-in asks
 * whether it is connected.
 */
package com.zdxlz.simkey.skf;

import android.content.Context;

import com.zdxlz.simkey.define.ConnectedListen;

public class ZdxlzSkfSdk {

    private static volatile boolean connected;

    /** Connects to the SIM key and tells the listener. */
    public static void init(Context context, ConnectedListen listen) {
        Thread driver = new Thread(() -> {
            connected = true;
            listen.onConnected();
        }, "simkey-driver");
        driver.setDaemon(true);
        driver.start();
    }

    /** Disconnects the SIM key. */
    public static void release() {
        connected = false;
    }

    public static boolean isConnected() {
        return connected;
    }
}
