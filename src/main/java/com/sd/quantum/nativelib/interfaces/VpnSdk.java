/*
 * Declares the VPN SDK operations a caller uses: setup from a VPN_INFO, status and packet
 * callbacks, start, stop and exit, traffic and key-size queries, tunnel configuration, and sending
 * packet bytes toward SSL.
 */
package com.sd.quantum.nativelib.interfaces;

import android.content.Context;

import com.sd.quantum.nativelib.bean.VPN_INFO;

public interface VpnSdk {


    int initVpnSdk(Context context, VPN_INFO vpn_info);

    void registerLastStatusFunc(VpnStatusCallback vpnStatusCallback);

    void vpnExit();

    int vpnGetProtecKeySize();

    void vpnGetTraffic(long[] in, long[] out);

    String vpnGetTunConfig();

    void vpnRegisterSendDataToTunFunc(SendDataToTun sendDataToTun);

    int vpnSendDataToSsl(byte[] data, int len);

    void vpnStart();

    void vpnStop();
    int vpnGetStatus();

}
