package com.sd.quantum.email.kit;

import com.sd.quantum.email.filepicker.model.FileEntity;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A mail being written: recipients, subject, HTML text, attachments and cloud files, and how it is protected.
 */
public class Draft implements Serializable {

    /** the sender's display name */
    private String nickname;
    private Set<String> to;
    private Set<String> cc;
    private Set<String> bcc;
    private String subject;
    /** HTML */
    private String text;
    /** encrypted for a key group of the sender and recipients */
    private boolean encrypt;
    /** encrypted with a password (commandText) */
    private boolean commandMail;
    private String commandText;
    /** burn after reading */
    private boolean fired;
    /** recipients may forward it */
    private boolean xForward;
    private String xQuantumUUID;
    private List<File> attachmentList;
    /** uploaded cloud files (fid in remoteUrl, expiry in remoteName) */
    private List<FileEntity> cloudList;
    /** the 16-byte key the cloud files are encrypted with */
    private byte[] fileKey;
    /** the UID of the mail it was made from (a draft, or the mail replied to) */
    private long uid;
    /** that mail's folder */
    private String folderName;
    /** that mail's cloud file JSON */
    private String fid;
    /** the text of the mail replied to or forwarded */
    private String originalText;
    /** AI text to put in the reply */
    private String aiContentReply;

    public String getNickname() {
        return nickname;
    }

    public Draft setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public Address[] getTo() {
        return addresses(to);
    }

    public Draft setTo(Set<String> to) {
        this.to = to;
        return this;
    }

    /** One recipient. */
    public Draft setTo(String to) {
        return setTo(new LinkedHashSet<>(Collections.singleton(to)));
    }

    public Address[] getCc() {
        return addresses(cc);
    }

    public Draft setCc(Set<String> cc) {
        this.cc = cc;
        return this;
    }

    public Address[] getBcc() {
        return addresses(bcc);
    }

    public Draft setBcc(Set<String> bcc) {
        this.bcc = bcc;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public Draft setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getText() {
        return text;
    }

    public Draft setText(String text) {
        this.text = text;
        return this;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public Draft setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public boolean isCommandMail() {
        return commandMail;
    }

    public Draft setCommandMail(boolean commandMail) {
        this.commandMail = commandMail;
        return this;
    }

    public String getCommandText() {
        return commandText;
    }

    public Draft setCommandText(String commandText) {
        this.commandText = commandText;
        return this;
    }

    public boolean isFired() {
        return fired;
    }

    public Draft setFired(boolean fired) {
        this.fired = fired;
        return this;
    }

    public boolean isXForward() {
        return xForward;
    }

    public Draft setXForward(boolean xForward) {
        this.xForward = xForward;
        return this;
    }

    public String getxQuantumUUID() {
        return xQuantumUUID;
    }

    public Draft setxQuantumUUID(String xQuantumUUID) {
        this.xQuantumUUID = xQuantumUUID;
        return this;
    }

    public List<File> getAttachmentList() {
        return attachmentList;
    }

    public Draft setAttachmentList(List<File> attachmentList) {
        this.attachmentList = attachmentList;
        return this;
    }

    public List<FileEntity> getCloudList() {
        return cloudList;
    }

    public Draft setCloudList(List<FileEntity> cloudList) {
        this.cloudList = cloudList;
        return this;
    }

    public byte[] getFileKey() {
        return fileKey;
    }

    public Draft setFileKey(byte[] fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public long getUid() {
        return uid;
    }

    public Draft setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public String getFolderName() {
        return folderName;
    }

    public Draft setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public String getFid() {
        return fid;
    }

    public Draft setFid(String fid) {
        this.fid = fid;
        return this;
    }

    public String getOriginalText() {
        return originalText;
    }

    public Draft setOriginalText(String originalText) {
        this.originalText = originalText;
        return this;
    }

    public String getAiContentReply() {
        return aiContentReply;
    }

    public Draft setAiContentReply(String aiContentReply) {
        this.aiContentReply = aiContentReply;
        return this;
    }

    /** The recipients as addresses, leaving out what is not one; null for none set. */
    private static Address[] addresses(Set<String> recipients) {
        if (recipients == null) {
            return null;
        }
        List<Address> list = new ArrayList<>();
        for (String recipient : recipients) {
            try {
                list.add(new InternetAddress(recipient));
            } catch (AddressException ignored) {
                // not an address
            }
        }
        return list.toArray(new Address[0]);
    }
}
