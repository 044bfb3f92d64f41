/*
 * Stores one key-platform token for a pair of app user account and mail address as a LitePal row,
 * with a time string and a flag for the address in use. Setting currentMailAddress on one row does
 * not clear it on the others; callers must do that.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * The key platform's token for a mail address of an app user.
 */
public class LocalPlatformAuthToken extends LitePalSupport {

    private long id;
    private String userAccount;
    private String mailAddress;
    private String token;
    /**
     * Kept as text; its format is not fixed here.
     */
    private String time;
    /**
     * With LitePal's update, setting this back to false is ignored because false is the default
     * value; setToDefault is needed for that.
     */
    private boolean currentMailAddress;

    public long getId() {
        return id;
    }

    public LocalPlatformAuthToken setId(long id) {
        this.id = id;
        return this;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public LocalPlatformAuthToken setUserAccount(String userAccount) {
        this.userAccount = userAccount;
        return this;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public LocalPlatformAuthToken setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LocalPlatformAuthToken setToken(String token) {
        this.token = token;
        return this;
    }

    public String getTime() {
        return time;
    }

    public LocalPlatformAuthToken setTime(String time) {
        this.time = time;
        return this;
    }

    public boolean isCurrentMailAddress() {
        return currentMailAddress;
    }

    public LocalPlatformAuthToken setCurrentMailAddress(boolean currentMailAddress) {
        this.currentMailAddress = currentMailAddress;
        return this;
    }
}
