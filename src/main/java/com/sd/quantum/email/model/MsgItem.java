/*
 * Holds the data for one row in the mail lists: ids, flags, sender, recipients, dates, summary,
 * encryption details and risk mark. Every setter returns the same object, so a row can be filled
 * in one chained expression, e.g. new MsgItem().setUID(42).setRead(true).setSubject("Hi"). Nothing
 * is validated, derived or synchronized, and each value stays exactly as last set; fields written
 * on one thread need outside publication before another thread reads them.
 */
package com.sd.quantum.email.model;

import java.util.List;

/**
 * A message as the mail lists show it.
 */
public class MsgItem {

    /**
     * 0 until setUID runs, as with every unset primitive field here.
     */
    private long UID;
    private String uuid;
    /**
     * read and stared default to false, and their setters store any value without checking it.
     */
    private boolean read;
    private boolean stared;
    private String subject;
    private String senderNickname;
    private String senderAddress;
    /** the To, Cc and Bcc recipients, as LocalTo objects */
    private List allRecipientsList;
    /**
     * date and sendDateMillis are independent: setting one never updates the other, so a caller
     * sorting by time must set sendDateMillis itself.
     */
    private String date;
    private long sendDateMillis;
    private String folderName;
    private String summary;
    /**
     * summaryLoading is a separate flag; setSummary does not clear it.
     */
    private boolean summaryLoading;
    private String groupKeyId;
    /**
     * Stored as given, with no range check.
     */
    private int emailType;
    private String encodeText;
    /**
     * text_length is set apart from encodeText; nothing ties the length to the stored text.
     */
    private long text_length;
    private boolean disableForward;
    /**
     * Kept as a String, so callers parse it before any arithmetic; null until set.
     */
    private String attachmentCount;
    private boolean sameMailServer;
    /** the risk mark: 0 none, 1 outside sender, 2 black list, 3 keyword, 4 white list */
    private String mailType;

    public long getUID() {
        return UID;
    }

    public MsgItem setUID(long UID) {
        this.UID = UID;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public MsgItem setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public MsgItem setRead(boolean read) {
        this.read = read;
        return this;
    }

    public boolean isStared() {
        return stared;
    }

    public MsgItem setStared(boolean stared) {
        this.stared = stared;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public MsgItem setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public MsgItem setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
        return this;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public MsgItem setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
        return this;
    }

    public List getAllRecipientsList() {
        // The list is returned by reference, not copied, so changes made through it show in this
        // item.
        return allRecipientsList;
    }

    public MsgItem setAllRecipientsList(List allRecipientsList) {
        // Stores the caller's list itself, so later changes the caller makes to it show here too.
        this.allRecipientsList = allRecipientsList;
        return this;
    }

    public String getDate() {
        return date;
    }

    public MsgItem setDate(String date) {
        this.date = date;
        return this;
    }

    public long getSendDateMillis() {
        return sendDateMillis;
    }

    public MsgItem setSendDateMillis(long sendDateMillis) {
        this.sendDateMillis = sendDateMillis;
        return this;
    }

    public String getFolderName() {
        return folderName;
    }

    public MsgItem setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public MsgItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public boolean isSummaryLoading() {
        return summaryLoading;
    }

    public MsgItem setSummaryLoading(boolean summaryLoading) {
        this.summaryLoading = summaryLoading;
        return this;
    }

    public String getGroupKeyId() {
        return groupKeyId;
    }

    public MsgItem setGroupKeyId(String groupKeyId) {
        this.groupKeyId = groupKeyId;
        return this;
    }

    public int getEmailType() {
        return emailType;
    }

    public MsgItem setEmailType(int emailType) {
        this.emailType = emailType;
        return this;
    }

    public String getEncodeText() {
        return encodeText;
    }

    public MsgItem setEncodeText(String encodeText) {
        this.encodeText = encodeText;
        return this;
    }

    public long getText_length() {
        return text_length;
    }

    public MsgItem setText_length(long text_length) {
        this.text_length = text_length;
        return this;
    }

    public boolean isDisableForward() {
        return disableForward;
    }

    public MsgItem setDisableForward(boolean disableForward) {
        this.disableForward = disableForward;
        return this;
    }

    public String getAttachmentCount() {
        return attachmentCount;
    }

    public MsgItem setAttachmentCount(String attachmentCount) {
        this.attachmentCount = attachmentCount;
        return this;
    }

    public boolean isSameMailServer() {
        return sameMailServer;
    }

    public MsgItem setSameMailServer(boolean sameMailServer) {
        this.sameMailServer = sameMailServer;
        return this;
    }

    public String getMailType() {
        // An unset mark is null, not "0".
        return mailType;
    }

    public MsgItem setMailType(String mailType) {
        this.mailType = mailType;
        return this;
    }
}
