/*
 * Stores one blocked or allowed sender as a LitePal row: each field maps to a column, and each
 * setter returns the same object, so a row can be filled in one chained call before LitePal's save
 * writes it. No setter checks its value, so null or any string is stored as given.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A black ("1") or white ("2") list entry.
 */
public class LocalBlackAndWhiteList extends LitePalSupport {

    /**
     * LitePal treats this field as the primary key and fills it on save; a new object holds 0
     * until then.
     */
    private long id;
    private String uuid;
    private String nickName;
    private String address;
    private String dataType;
    private String type;
    private boolean select;

    public long getId() {
        return id;
    }

    public LocalBlackAndWhiteList setId(long id) {
        this.id = id;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalBlackAndWhiteList setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public LocalBlackAndWhiteList setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LocalBlackAndWhiteList setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public LocalBlackAndWhiteList setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getType() {
        return type;
    }

    public LocalBlackAndWhiteList setType(String type) {
        this.type = type;
        return this;
    }

    public boolean isSelect() {
        return select;
    }

    public LocalBlackAndWhiteList setSelect(boolean select) {
        this.select = select;
        return this;
    }
}
