/*
 * Stand-in for the quantum-key SDK's factory (com.quantumctek.qct_sdk): one SDK for the process, as a device
 * driver would be.
 */
package com.quantumctek.qct_sdk;

public class SDKFactory {

    private static final ISDK SDK = new QctSdk();

    public static ISDK getSdk() {
        return SDK;
    }
}
