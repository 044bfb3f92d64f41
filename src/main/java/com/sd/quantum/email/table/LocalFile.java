/*
 * Stores one attachment of a message as a LitePal row, linked to its LocalMsg through localMsg,
 * which pairs with that class's localFileList. path and decodePath hold two file locations, and
 * loadState tracks the file through the numbered states below as text.
 */
package com.sd.quantum.email.table;

import java.io.InputStream;
import org.litepal.crud.LitePalSupport;

/**
 * An attachment of a stored message and where its downloaded copy lies.
 */
public class LocalFile extends LitePalSupport {

    private long id;
    private String name;
    private String path;
    private String decodePath;
    private String type;
    /**
     * An int, so values above 2147483647 cannot be held; LocalCloudFile uses a long.
     */
    private int size;
    /** 0 not loaded, 1 loaded, 2 loading, 3 decrypted, 4 encrypted, 5 decryption failed, 6 download failed */
    private String loadState;
    /** the attachment's content while it is read, not stored */
    private transient InputStream fileStream;
    /**
     * The owning message, the many side of the localFileList link in LocalMsg.
     */
    private LocalMsg localMsg;

    public long getId() {
        return id;
    }

    public LocalFile setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public LocalFile setName(String name) {
        this.name = name;
        return this;
    }

    public String getPath() {
        return path;
    }

    public LocalFile setPath(String path) {
        this.path = path;
        return this;
    }

    public String getDecodePath() {
        return decodePath;
    }

    public LocalFile setDecodePath(String decodePath) {
        this.decodePath = decodePath;
        return this;
    }

    public String getType() {
        return type;
    }

    public LocalFile setType(String type) {
        this.type = type;
        return this;
    }

    public int getSize() {
        return size;
    }

    public LocalFile setSize(int size) {
        this.size = size;
        return this;
    }

    public String getLoadState() {
        return loadState;
    }

    public LocalFile setLoadState(String loadState) {
        this.loadState = loadState;
        return this;
    }

    public InputStream getFileStream() {
        return fileStream;
    }

    public LocalFile setFileStream(InputStream fileStream) {
        this.fileStream = fileStream;
        return this;
    }

    public LocalMsg getLocalMsg() {
        return localMsg;
    }

    public LocalFile setLocalMsg(LocalMsg localMsg) {
        this.localMsg = localMsg;
        return this;
    }
}
