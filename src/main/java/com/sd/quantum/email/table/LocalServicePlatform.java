/*
 * Stores a back-end address the user entered as a row, along with a host and port kept beside it
 * and a flag for the address in use. LitePalSupport saves the fields as columns, and each setter
 * returns the row so calls can be chained.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A back-end address the user has set, and whether it is the current one.
 */
public class LocalServicePlatform extends LitePalSupport {

    private long id;
    private String platformAddress;
    /**
     * Host kept with the platform address; used together with cipherPort.
     */
    private String cipherIp;
    private int cipherPort;
    /**
     * Flag marking this row as the one in use; this class does not change the flag on other rows.
     */
    private boolean currentAddress;

    public long getId() {
        return id;
    }

    public LocalServicePlatform setId(long id) {
        this.id = id;
        return this;
    }

    public String getPlatformAddress() {
        return platformAddress;
    }

    public LocalServicePlatform setPlatformAddress(String platformAddress) {
        this.platformAddress = platformAddress;
        return this;
    }

    public String getCipherIp() {
        return cipherIp;
    }

    public LocalServicePlatform setCipherIp(String cipherIp) {
        this.cipherIp = cipherIp;
        return this;
    }

    public int getCipherPort() {
        return cipherPort;
    }

    public LocalServicePlatform setCipherPort(int cipherPort) {
        this.cipherPort = cipherPort;
        return this;
    }

    public boolean isCurrentAddress() {
        return currentAddress;
    }

    public LocalServicePlatform setCurrentAddress(boolean currentAddress) {
        this.currentAddress = currentAddress;
        return this;
    }
}
