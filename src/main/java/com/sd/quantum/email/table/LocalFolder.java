/*
 * Stores one user-made folder name for one mail account as a LitePal row, and its setters return
 * the same object for chaining. This class does not reject a second row with the same account and
 * folderName pair.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A folder the user made on a mail account.
 */
public class LocalFolder extends LitePalSupport {

    private long id;
    private String account;
    private String folderName;

    public long getId() {
        return id;
    }

    public LocalFolder setId(long id) {
        this.id = id;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public LocalFolder setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getFolderName() {
        return folderName;
    }

    public LocalFolder setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }
}
