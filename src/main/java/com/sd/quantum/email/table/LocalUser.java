/*
 * Stores a user who logged in on this device as a row: the account, its token and a uuid.
 * LitePalSupport saves the fields as columns, and each setter returns the row so calls can be
 * chained.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * An app user who has logged in on this device.
 */
public class LocalUser extends LitePalSupport {

    private long id;
    private String user_account;
    /**
     * The token issued for the account.
     */
    private String token;
    private String uuid;

    public long getId() {
        return id;
    }

    public LocalUser setId(long id) {
        this.id = id;
        return this;
    }

    public String getUser_account() {
        return user_account;
    }

    public LocalUser setUser_account(String user_account) {
        this.user_account = user_account;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LocalUser setToken(String token) {
        this.token = token;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalUser setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }
}
