/*
 * Carries one loaded message between the engine and the app as plain serializable data. Setters
 * return this so a message can be filled in one chain. Most fields start non-null, with empty
 * strings and empty sender, date and flags objects, but UID, xUUID, account, folderName and
 * subject start unset. Recipients has no setter: its three lists are filled in place through the
 * getters.
 */
package com.sd.quantum.email.kit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message as the engine loads it from a folder: its headers, flags, recipients and, when it is small enough, its
 * text.
 */
public class Message implements Serializable {

    /**
     * A UID only has meaning within its account and folder, which are kept alongside it.
     */
    private long UID;
    private String xUUID;
    private String account;
    private String folderName;
    private String subject;
    /**
     * The empty User, SentDate and Flags defaults let readers call getters on a fresh message
     * without null checks.
     */
    private User sender = new User("", "");
    private Recipients recipients = new Recipients();
    private SentDate sentDate = new SentDate("", 0);
    private Flags flags = new Flags(false, false);
    /**
     * A fresh message has empty text, text_loaded false and text_length 0 until the setters fill
     * them.
     */
    private String text_content = "";
    private boolean text_loaded;
    private long text_length;
    private String groupKeyId = "";
    /**
     * An int defaulting to 0, which is the value MailUtils also gives when the type header is
     * missing or not a number.
     */
    private int emailType;
    private String readFired = "";
    private String XForward = "";
    private String fid = "";
    /**
     * Starts at 0 and is set only through its setter.
     */
    private int attachmentCount;

    public long getUID() {
        return UID;
    }

    public Message setUID(long UID) {
        this.UID = UID;
        return this;
    }

    public String getxUUID() {
        return xUUID;
    }

    public Message setxUUID(String xUUID) {
        this.xUUID = xUUID;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public Message setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getFolderName() {
        return folderName;
    }

    public Message setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public Message setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public User getSender() {
        return sender;
    }

    public Message setSender(User sender) {
        this.sender = sender;
        return this;
    }

    /**
     * Returns the live object, so callers add recipients by changing its lists directly.
     */
    public Recipients getRecipients() {
        return recipients;
    }

    public SentDate getSentDate() {
        return sentDate;
    }

    public Message setSentDate(SentDate sentDate) {
        this.sentDate = sentDate;
        return this;
    }

    public Flags getFlags() {
        return flags;
    }

    public Message setFlags(Flags flags) {
        this.flags = flags;
        return this;
    }

    public String getText_content() {
        return text_content;
    }

    public Message setText_content(String text_content) {
        this.text_content = text_content;
        return this;
    }

    public boolean isText_loaded() {
        return text_loaded;
    }

    public Message setText_loaded(boolean text_loaded) {
        this.text_loaded = text_loaded;
        return this;
    }

    public long getText_length() {
        return text_length;
    }

    public Message setText_length(long text_length) {
        this.text_length = text_length;
        return this;
    }

    public String getGroupKeyId() {
        return groupKeyId;
    }

    public Message setGroupKeyId(String groupKeyId) {
        this.groupKeyId = groupKeyId;
        return this;
    }

    public int getEmailType() {
        return emailType;
    }

    public Message setEmailType(int emailType) {
        this.emailType = emailType;
        return this;
    }

    public String getReadFired() {
        return readFired;
    }

    public Message setReadFired(String readFired) {
        this.readFired = readFired;
        return this;
    }

    public String getXForward() {
        return XForward;
    }

    public Message setXForward(String XForward) {
        this.XForward = XForward;
        return this;
    }

    public String getFid() {
        return fid;
    }

    public Message setFid(String fid) {
        this.fid = fid;
        return this;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public Message setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
        return this;
    }

    /** A person on a message: name as written and address. */
    public static class User implements Serializable {
        private final String nickname;
        private final String address;

        /**
         * Both fields are final; a User never changes after it is built.
         */
        public User(String nickname, String address) {
            this.nickname = nickname;
            this.address = address;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAddress() {
            return address;
        }
    }

    /** The To, Cc and Bcc recipients. */
    public static class Recipients implements Serializable {
        /**
         * The lists are final and never replaced, so a list taken from a getter stays current for
         * every holder.
         */
        private final List<To> toList = new ArrayList<>();
        private final List<Cc> ccList = new ArrayList<>();
        private final List<Bc> bcList = new ArrayList<>();

        public List<To> getToList() {
            return toList;
        }

        public List<Cc> getCcList() {
            return ccList;
        }

        public List<Bc> getBcList() {
            return bcList;
        }

        /**
         * To, Cc and Bc add nothing to User but their type, which marks the role while code that
         * takes a User still accepts them.
         */
        public static class To extends User {
            public To(String nickname, String address) {
                super(nickname, address);
            }
        }

        public static class Cc extends User {
            public Cc(String nickname, String address) {
                super(nickname, address);
            }
        }

        public static class Bc extends User {
            public Bc(String nickname, String address) {
                super(nickname, address);
            }
        }
    }

    /** The sent date as shown and in milliseconds. */
    public static class SentDate implements Serializable {
        private final String text;
        private final long millisecond;

        /**
         * Keeps the shown text and the millisecond value side by side, without any check that they
         * match.
         */
        public SentDate(String text, long millisecond) {
            this.text = text;
            this.millisecond = millisecond;
        }

        public String getText() {
            return text;
        }

        public long getMillisecond() {
            return millisecond;
        }
    }

    /** Whether the message is read (\Seen) and starred (\Flagged). */
    public static class Flags implements Serializable {
        private final boolean read;
        private final boolean star;

        /**
         * Immutable, so changing a flag means setting a new Flags on the message.
         */
        public Flags(boolean read, boolean star) {
            this.read = read;
            this.star = star;
        }

        public boolean isRead() {
            return read;
        }

        public boolean isStar() {
            return star;
        }
    }
}
