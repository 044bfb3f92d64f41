/*
 * Stores one inline image of a message as a row: the account, folder name and uid identify the
 * message, the cid names the image inside it, and the path holds where it sits locally.
 * LitePalSupport saves the fields as columns, and each setter returns the row so fields can be set
 * in one chain.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * An inline image of a message, by its content id.
 */
public class LocalRichImg extends LitePalSupport {

    private long id;
    private String account;
    private String folderName;
    private long uid;
    /**
     * The content id that the message body uses to point at this image.
     */
    private String cid;
    /**
     * The local file the image was saved to.
     */
    private String path;

    public long getId() {
        return id;
    }

    public LocalRichImg setId(long id) {
        this.id = id;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public LocalRichImg setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getFolderName() {
        return folderName;
    }

    public LocalRichImg setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public long getUid() {
        return uid;
    }

    public LocalRichImg setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public String getCid() {
        return cid;
    }

    public LocalRichImg setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public String getPath() {
        return path;
    }

    public LocalRichImg setPath(String path) {
        this.path = path;
        return this;
    }
}
