/*
 * Stores one mail message as a LitePal row together with its recipient lists (toList, ccList,
 * bcList) and its attachment rows; LitePal links the Cc and attachment rows back through the
 * localMsg field on LocalCc and LocalFile. The body is held twice, encodeText as received and text
 * as shown, with flags such as text_loaded and text_decoded kept beside them. compareTo orders by
 * sendDateMillis with the newest first, so sorting a list of messages gives inbox order.
 */
package com.sd.quantum.email.table;

import java.util.List;
import org.litepal.crud.LitePalSupport;

/**
 * A mail message kept on this device, with its recipients and attachment rows.
 */
public class LocalMsg extends LitePalSupport implements Comparable<LocalMsg> {

    /**
     * LitePal's primary key, filled on save; it is separate from UID, which comes from the server.
     */
    private long id;
    /** the message's IMAP UID in its folder */
    private long UID;
    /** the quantum mail UUID the sender set (X-UUID) */
    private String uuid;
    /** the mail account it belongs to */
    private String account;
    private String folderName;
    /**
     * With LitePal's update, setting read or stared back to false is ignored because false is the
     * default value; setToDefault with the field name is needed for that.
     */
    private boolean read;
    private boolean stared;
    private String subject;
    private String senderNickname;
    private String senderAddress;
    /**
     * recipientAddress and recipientNickname are single strings kept apart from toList, so
     * changing one does not update the other.
     */
    private String recipientAddress;
    private String recipientNickname;
    /** the sent date as shown */
    private String date;
    /**
     * Read by compareTo; it is 0 when unset, so such a message sorts after any message with a
     * positive value.
     */
    private long sendDateMillis;
    private String summary;
    /** the body as shown (decoded when it could be) */
    private String text;
    /** the body as it came from the server */
    private String encodeText;
    /** the key group of an encrypted mail, empty for plain mail */
    private String groupKeyId;
    /** 0 plain, 1 encrypted, 2 password mail */
    private int emailType;
    /** burn after reading */
    private String readFired;
    /** "false" when the sender forbids forwarding */
    private String xForward;
    /** the cloud attachment JSON */
    private String fid;
    /**
     * A count kept as text, so it must be parsed before any arithmetic.
     */
    private String attachmentCount;
    /**
     * file_loaded, text_loaded and text_decoded start false, and text_length starts at 0, on a new
     * object; each is set on its own, and nothing here keeps them consistent with one another.
     */
    private boolean file_loaded;
    private boolean text_loaded;
    private boolean text_decoded;
    private long text_length;
    /** the body's MIME type, text/html or text/plain */
    private String type;
    /** the decoded body is kept */
    private boolean cached;
    private boolean sameMailServer;
    /** the key of a password mail, once opened */
    private String commandKey;
    /** the salt of a password mail */
    private String salt;
    /**
     * LitePal fills these lists only on an eager query, such as find with isEager true; after a
     * plain query they are null, so check them before iterating.
     */
    private List<LocalTo> toList;
    private List<LocalCc> ccList;
    private List<LocalBc> bcList;
    private List<LocalFile> localFileList;

    public long getId() {
        return id;
    }

    public LocalMsg setId(long id) {
        this.id = id;
        return this;
    }

    public long getUID() {
        return UID;
    }

    public LocalMsg setUID(long UID) {
        this.UID = UID;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalMsg setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public LocalMsg setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getFolderName() {
        return folderName;
    }

    public LocalMsg setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public LocalMsg setRead(boolean read) {
        this.read = read;
        return this;
    }

    public boolean isStared() {
        return stared;
    }

    public LocalMsg setStared(boolean stared) {
        this.stared = stared;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public LocalMsg setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public LocalMsg setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
        return this;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public LocalMsg setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
        return this;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public LocalMsg setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
        return this;
    }

    public String getRecipientNickname() {
        return recipientNickname;
    }

    public LocalMsg setRecipientNickname(String recipientNickname) {
        this.recipientNickname = recipientNickname;
        return this;
    }

    public String getDate() {
        return date;
    }

    public LocalMsg setDate(String date) {
        this.date = date;
        return this;
    }

    public long getSendDateMillis() {
        return sendDateMillis;
    }

    public LocalMsg setSendDateMillis(long sendDateMillis) {
        this.sendDateMillis = sendDateMillis;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public LocalMsg setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getText() {
        return text;
    }

    public LocalMsg setText(String text) {
        this.text = text;
        return this;
    }

    public String getEncodeText() {
        return encodeText;
    }

    public LocalMsg setEncodeText(String encodeText) {
        this.encodeText = encodeText;
        return this;
    }

    public String getGroupKeyId() {
        return groupKeyId;
    }

    public LocalMsg setGroupKeyId(String groupKeyId) {
        this.groupKeyId = groupKeyId;
        return this;
    }

    public int getEmailType() {
        return emailType;
    }

    public LocalMsg setEmailType(int emailType) {
        this.emailType = emailType;
        return this;
    }

    public String getReadFired() {
        return readFired;
    }

    public LocalMsg setReadFired(String readFired) {
        this.readFired = readFired;
        return this;
    }

    public String getXForward() {
        return xForward;
    }

    public LocalMsg setXForward(String xForward) {
        this.xForward = xForward;
        return this;
    }

    public String getFid() {
        return fid;
    }

    public LocalMsg setFid(String fid) {
        this.fid = fid;
        return this;
    }

    public String getAttachmentCount() {
        return attachmentCount;
    }

    public LocalMsg setAttachmentCount(String attachmentCount) {
        this.attachmentCount = attachmentCount;
        return this;
    }

    public boolean isFile_loaded() {
        return file_loaded;
    }

    public LocalMsg setFile_loaded(boolean file_loaded) {
        this.file_loaded = file_loaded;
        return this;
    }

    public boolean isText_loaded() {
        return text_loaded;
    }

    public LocalMsg setText_loaded(boolean text_loaded) {
        this.text_loaded = text_loaded;
        return this;
    }

    public boolean isText_decoded() {
        return text_decoded;
    }

    public LocalMsg setText_decoded(boolean text_decoded) {
        this.text_decoded = text_decoded;
        return this;
    }

    public long getText_length() {
        return text_length;
    }

    public LocalMsg setText_length(long text_length) {
        this.text_length = text_length;
        return this;
    }

    public boolean isSameMailServer() {
        return sameMailServer;
    }

    public LocalMsg setSameMailServer(boolean sameMailServer) {
        this.sameMailServer = sameMailServer;
        return this;
    }

    public String getCommandKey() {
        return commandKey;
    }

    public LocalMsg setCommandKey(String commandKey) {
        this.commandKey = commandKey;
        return this;
    }

    public String getSalt() {
        return salt;
    }

    public LocalMsg setSalt(String salt) {
        this.salt = salt;
        return this;
    }

    public List<LocalTo> getToList() {
        return toList;
    }

    public LocalMsg setToList(List<LocalTo> toList) {
        this.toList = toList;
        return this;
    }

    public List<LocalCc> getCcList() {
        return ccList;
    }

    public LocalMsg setCcList(List<LocalCc> ccList) {
        this.ccList = ccList;
        return this;
    }

    public List<LocalBc> getBcList() {
        return bcList;
    }

    public LocalMsg setBcList(List<LocalBc> bcList) {
        this.bcList = bcList;
        return this;
    }

    public List<LocalFile> getLocalFileList() {
        return localFileList;
    }

    public LocalMsg setLocalFileList(List<LocalFile> localFileList) {
        this.localFileList = localFileList;
        return this;
    }

    public String getType() {
        return type;
    }

    public LocalMsg setType(String type) {
        this.type = type;
        return this;
    }

    public boolean isCached() {
        return cached;
    }

    public LocalMsg setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    /** Newer mail first, by the sent time. */
    @Override
    public int compareTo(LocalMsg other) {
        // The arguments are swapped to sort in descending order: with this sent at 2000 and other
        // at 1000, Long.compare(1000, 2000) gives -1, so this comes first. Equal times give 0,
        // which Collections.sort keeps in their previous order because it is stable. Long.compare
        // also avoids the overflow that subtracting two longs could cause.
        return Long.compare(other.sendDateMillis, sendDateMillis);
    }
}
