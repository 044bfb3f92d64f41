package com.sd.quantum.nativelib.bean;

/**
 * The tunnel's state from MyVpnService: running, or failed with 2001 (no settings), 2002 (not set up), 2003
 * (an error, with its message).
 */
public class VpnStatusEvent {

    public final boolean isRunning;
    public final int status;
    public final String message;

    public VpnStatusEvent(boolean isRunning, int status, String message) {
        this.isRunning = isRunning;
        this.status = status;
        this.message = message;
    }
}
