/*
 * Implements VpnSdk as a lazily created singleton. Every method except vpnGetStatus forwards its
 * arguments unchanged to the NativeLib instance captured when the object is built. Initialising
 * the class first loads four native libraries, so they are in place before any forwarded call
 * runs.
 */
package com.sd.quantum.nativelib.interfaces;

import android.content.Context;

import com.sd.quantum.nativelib.NativeLib;
import com.sd.quantum.nativelib.bean.VPN_INFO;

public class VpnSdkImp implements VpnSdk {

    private static VpnSdkImp vpnSdkImp;
    private NativeLib nativeLib = NativeLib.getInstance();
    public static int vpnStatus;

    static {
        // If any library cannot be found, System.loadLibrary throws UnsatisfiedLinkError, class
        // initialisation fails, and getInstance is never reached.
        System.loadLibrary("qesgsdk");
        System.loadLibrary("qcf_VPN");
        System.loadLibrary("skf_quantum_VPN");
        System.loadLibrary("vpnSdk");
    }

    public static VpnSdkImp getInstance() {
        if (vpnSdkImp == null) {
            vpnSdkImp = new VpnSdkImp();
        }
        return vpnSdkImp;
    }

    @Override
    public int initVpnSdk(Context context, VPN_INFO vpn_info) {
        // The context argument is not passed on; only vpn_info reaches NativeLib.
        return nativeLib.initVpnSdk(vpn_info);
    }

    @Override
    public void registerLastStatusFunc(VpnStatusCallback vpnStatusCallback) {
        nativeLib.registerLastStatusFunc(vpnStatusCallback);
    }

    @Override
    public void vpnExit() {
        nativeLib.vpnExit();
    }

    @Override
    public int vpnGetProtecKeySize() {
        return nativeLib.vpnGetProtecKeySize();
    }

    @Override
    public void vpnGetTraffic(long[] in, long[] out) {
        nativeLib.vpnGetTraffic(in, out);
    }

    @Override
    public String vpnGetTunConfig() {
        return nativeLib.vpnGetTunConfig();
    }

    @Override
    public void vpnRegisterSendDataToTunFunc(SendDataToTun sendDataToTun) {
        nativeLib.vpnRegisterSendDataToTunFunc(sendDataToTun);
    }

    @Override
    public int vpnSendDataToSsl(byte[] data, int len) {
        return nativeLib.vpnSendDataToSsl(data, len);
    }

    @Override
    public void vpnStart() {
        nativeLib.vpnStart();
    }

    @Override
    public void vpnStop() {
        nativeLib.vpnStop();
    }


    @Override
    public int vpnGetStatus() {
        return 5;
    }
}
