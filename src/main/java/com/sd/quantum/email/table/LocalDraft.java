package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A draft kept on this device.
 */
public class LocalDraft extends LitePalSupport {

    private long id;
    private String uuid;
    private String account;
    private String addressTo;
    private String addressCC;
    private String addressBcc;
    private String subject;
    private String text;

    public long getId() {
        return id;
    }

    public LocalDraft setId(long id) {
        this.id = id;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalDraft setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public LocalDraft setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAddressTo() {
        return addressTo;
    }

    public LocalDraft setAddressTo(String addressTo) {
        this.addressTo = addressTo;
        return this;
    }

    public String getAddressCC() {
        return addressCC;
    }

    public LocalDraft setAddressCC(String addressCC) {
        this.addressCC = addressCC;
        return this;
    }

    public String getAddressBcc() {
        return addressBcc;
    }

    public LocalDraft setAddressBcc(String addressBcc) {
        this.addressBcc = addressBcc;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public LocalDraft setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getText() {
        return text;
    }

    public LocalDraft setText(String text) {
        this.text = text;
        return this;
    }
}
