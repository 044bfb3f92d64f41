/*
 * Stores one cloud attachment as a LitePal row: its fid, name and size, a plain and an encrypted
 * local path, a key, an expiry time and three separate state strings. Unlike LocalFile it has no
 * LocalMsg field, so LitePal builds no link to a message; only the UID column, a long like the UID
 * of LocalMsg, can relate the two. Setters return the same object for chaining.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A cloud attachment of a message, downloaded by its fid.
 */
public class LocalCloudFile extends LitePalSupport {

    private long id;
    private long UID;
    private String fid;
    private String name;
    private String path;
    private String encryptPath;
    private String fileKey;
    /**
     * Kept as text, so any expiry check must parse it before comparing times.
     */
    private String expire_time;
    /**
     * A long, unlike the int size of LocalFile, so values past 2147483647 fit.
     */
    private long size;
    private int type;
    /**
     * loadState, expiryState and downLoadState are free strings with no set of values defined
     * here; code that writes them and code that reads them must use the same spellings.
     */
    private String loadState;
    private String expiryState;
    private String downLoadState;

    public long getId() {
        return id;
    }

    public LocalCloudFile setId(long id) {
        this.id = id;
        return this;
    }

    public long getUID() {
        return UID;
    }

    public LocalCloudFile setUID(long UID) {
        this.UID = UID;
        return this;
    }

    public String getFid() {
        return fid;
    }

    public LocalCloudFile setFid(String fid) {
        this.fid = fid;
        return this;
    }

    public String getName() {
        return name;
    }

    public LocalCloudFile setName(String name) {
        this.name = name;
        return this;
    }

    public String getPath() {
        return path;
    }

    public LocalCloudFile setPath(String path) {
        this.path = path;
        return this;
    }

    public String getEncryptPath() {
        return encryptPath;
    }

    public LocalCloudFile setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
        return this;
    }

    public String getFileKey() {
        return fileKey;
    }

    public LocalCloudFile setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public LocalCloudFile setExpire_time(String expire_time) {
        this.expire_time = expire_time;
        return this;
    }

    public long getSize() {
        return size;
    }

    public LocalCloudFile setSize(long size) {
        this.size = size;
        return this;
    }

    public int getType() {
        return type;
    }

    public LocalCloudFile setType(int type) {
        this.type = type;
        return this;
    }

    public String getLoadState() {
        return loadState;
    }

    public LocalCloudFile setLoadState(String loadState) {
        this.loadState = loadState;
        return this;
    }

    public String getExpiryState() {
        return expiryState;
    }

    public LocalCloudFile setExpiryState(String expiryState) {
        this.expiryState = expiryState;
        return this;
    }

    public String getDownLoadState() {
        return downLoadState;
    }

    public LocalCloudFile setDownLoadState(String downLoadState) {
        this.downLoadState = downLoadState;
        return this;
    }
}
