package com.sd.quantum.nativelib;

import com.sd.quantum.nativelib.bean.VPN_INFO;
import com.sd.quantum.nativelib.interfaces.SendDataToTun;
import com.sd.quantum.nativelib.interfaces.VpnStatusCallback;

/**
 * The bridge to the VPN engine in the native library vpnSdk, which VpnSdkImp loads first.
 */
public class NativeLib {

    private static NativeLib instance;

    public static synchronized NativeLib getInstance() {
        if (instance == null) {
            instance = new NativeLib();
        }
        return instance;
    }

    /** 167772160 when the engine is ready to start, 167772169 when it already is, another code on failure. */
    public native int initVpnSdk(VPN_INFO vpnInfo);

    public native void registerLastStatusFunc(VpnStatusCallback callback);

    public native void vpnExit();

    public native int vpnGetProtecKeySize();

    public native void vpnGetTraffic(long[] in, long[] out);

    /** The tunnel's settings, JSON {ip, mask, resources}, once connected; "" before. */
    public native String vpnGetTunConfig();

    public native void vpnRegisterSendDataToTunFunc(SendDataToTun callback);

    public native int vpnSendDataToSsl(byte[] data, int len);

    public native void vpnStart();

    public native void vpnStop();
}
