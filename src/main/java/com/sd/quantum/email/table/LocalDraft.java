/*
 * Stores one unsent mail as a LitePal row; it is Serializable so it can be passed whole between
 * screens. Recipients are kept as one string each for To, Cc and Bcc, rather than as lists of
 * recipient rows as in LocalMsg. folderName with replyUid points at the mail that a reply or
 * forward starts from, and draftType says which of the two it is.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A draft kept on this device.
 */
public class LocalDraft extends LitePalSupport implements Serializable {

    private long id;
    private String uuid;
    private String account;
    /**
     * One string holds all To addresses; this class does not set how several are joined.
     */
    private String addressTo;
    private String addressCC;
    private String addressBcc;
    private String subject;
    private String text;
    /** the folder and uid of the mail that this draft answers */
    private String folderName;
    /**
     * 0 by default, which matches no IMAP UID, since those are never zero.
     */
    private long replyUid;
    /** 1 reply, 2 forward */
    private int draftType;
    private String src_group_key_id;
    /**
     * Text, not a boolean, so it must be compared as a string, just as the xForward string of
     * LocalMsg is.
     */
    private String src_forward_enabled;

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

    public String getFolderName() {
        return folderName;
    }

    public LocalDraft setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public long getReplyUid() {
        return replyUid;
    }

    public LocalDraft setReplyUid(long replyUid) {
        this.replyUid = replyUid;
        return this;
    }

    public int getDraftType() {
        return draftType;
    }

    public LocalDraft setDraftType(int draftType) {
        this.draftType = draftType;
        return this;
    }

    public String getSrc_group_key_id() {
        return src_group_key_id;
    }

    public LocalDraft setSrc_group_key_id(String src_group_key_id) {
        this.src_group_key_id = src_group_key_id;
        return this;
    }

    public String getSrc_forward_enabled() {
        return src_forward_enabled;
    }

    public LocalDraft setSrc_forward_enabled(String src_forward_enabled) {
        this.src_forward_enabled = src_forward_enabled;
        return this;
    }
}
