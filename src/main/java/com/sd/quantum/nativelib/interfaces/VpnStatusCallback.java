package com.sd.quantum.nativelib.interfaces;

/**
 * The VPN engine's status: 184549376 connected, 184549381 connection failed, 167772175 connection closed.
 */
public interface VpnStatusCallback {
    void onStatus(int vpnStatusCode, String message);
}
