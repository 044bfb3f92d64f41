package com.sd.quantum.nativelib.interfaces;

/**
 * Packets the VPN engine received for the device, to be written to the tunnel.
 */
public interface SendDataToTun {
    void sendDataToTun(byte[] data, int len);
}
