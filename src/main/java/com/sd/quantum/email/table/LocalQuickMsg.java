/*
 * Stores one quick reply phrase as a LitePal row, with a serial_num, a creation time, the main
 * text, an English text and a type string. Setters return the same object for chaining.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A quick reply phrase.
 */
public class LocalQuickMsg extends LitePalSupport {

    private long id;
    /**
     * An int column; nothing here keeps two rows from sharing the same value.
     */
    private int serial_num;
    private String create_time;
    private String msg;
    /**
     * By the comment on msgType, only built-in phrases ("1") carry an English text, so for a user
     * phrase ("2") this can stay null.
     */
    private String msgEn;
    /** "1" for a built-in phrase with an English text, "2" for the user's own */
    private String msgType;
    private String uuid;

    public long getId() {
        return id;
    }

    public LocalQuickMsg setId(long id) {
        this.id = id;
        return this;
    }

    public int getSerial_num() {
        return serial_num;
    }

    public LocalQuickMsg setSerial_num(int serial_num) {
        this.serial_num = serial_num;
        return this;
    }

    public String getCreate_time() {
        return create_time;
    }

    public LocalQuickMsg setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public LocalQuickMsg setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getMsgEn() {
        return msgEn;
    }

    public LocalQuickMsg setMsgEn(String msgEn) {
        this.msgEn = msgEn;
        return this;
    }

    public String getMsgType() {
        return msgType;
    }

    public LocalQuickMsg setMsgType(String msgType) {
        this.msgType = msgType;
        return this;
    }

    public LocalQuickMsg setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }
}
