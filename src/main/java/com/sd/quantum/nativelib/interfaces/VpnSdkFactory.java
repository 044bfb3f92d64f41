package com.sd.quantum.nativelib.interfaces;

/**
 * The VPN SDK of the app.
 */
public class VpnSdkFactory {

    public static VpnSdk getSdk() {
        return VpnSdkImp.getInstance();
    }
}
