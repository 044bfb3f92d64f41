/*
 * Stand-in for the SIM key SDK's connection listener (com.zdxlz.simkey, a device driver that can't be had here).
 */
package com.zdxlz.simkey.define;

public interface ConnectedListen {

    void onConnected();

    void onError(int errorId, Exception e);
}
