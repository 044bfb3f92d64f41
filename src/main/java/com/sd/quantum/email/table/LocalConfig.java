/*
 * Stores one mail account as a LitePal row: login fields plus the host, port and SSL flag for both
 * SMTP, used for sending, and IMAP, used for reading. setSMTP and setIMAP each set their three
 * fields in one call by chaining the single setters, which all return the same object.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A mail account bound on this device, with its server settings.
 */
public class LocalConfig extends LitePalSupport {

    private long id;
    private String uuid;
    private String account;
    private String password;
    private String nickName;
    private String mailName;
    /**
     * LitePal derives column names from field names, so renaming any field here changes the table
     * and needs a new database version.
     */
    private String SMTPHost;
    /**
     * A new object has port 0 and SSL false until they are set.
     */
    private int SMTPPort;
    private boolean SMTPSSL;
    private String IMAPHost;
    private int IMAPPort;
    private boolean IMAPSSL;

    public long getId() {
        return id;
    }

    public LocalConfig setId(long id) {
        this.id = id;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalConfig setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public LocalConfig setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public LocalConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public LocalConfig setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getMailName() {
        return mailName;
    }

    public LocalConfig setMailName(String mailName) {
        this.mailName = mailName;
        return this;
    }

    public String getSMTPHost() {
        return SMTPHost;
    }

    public LocalConfig setSMTPHost(String SMTPHost) {
        this.SMTPHost = SMTPHost;
        return this;
    }

    public int getSMTPPort() {
        return SMTPPort;
    }

    public LocalConfig setSMTPPort(int SMTPPort) {
        this.SMTPPort = SMTPPort;
        return this;
    }

    public boolean isSMTPSSL() {
        return SMTPSSL;
    }

    public LocalConfig setSMTPSSL(boolean SMTPSSL) {
        this.SMTPSSL = SMTPSSL;
        return this;
    }

    public String getIMAPHost() {
        return IMAPHost;
    }

    /**
     * Sets host, port and SSL flag in that order and returns this; for example setSMTP(host, 465,
     * true) leaves SMTPPort 465 and SMTPSSL true. Nothing reaches the database until save is
     * called.
     */
    public LocalConfig setSMTP(String host, int port, boolean ssl) {
        return setSMTPHost(host).setSMTPPort(port).setSMTPSSL(ssl);
    }

    /**
     * Works like setSMTP for the IMAP fields; for example setIMAP(host, 993, true) gives IMAPPort
     * 993 and IMAPSSL true.
     */
    public LocalConfig setIMAP(String host, int port, boolean ssl) {
        return setIMAPHost(host).setIMAPPort(port).setIMAPSSL(ssl);
    }

    public LocalConfig setIMAPHost(String IMAPHost) {
        this.IMAPHost = IMAPHost;
        return this;
    }

    public int getIMAPPort() {
        return IMAPPort;
    }

    public LocalConfig setIMAPPort(int IMAPPort) {
        this.IMAPPort = IMAPPort;
        return this;
    }

    public boolean isIMAPSSL() {
        return IMAPSSL;
    }

    public LocalConfig setIMAPSSL(boolean IMAPSSL) {
        this.IMAPSSL = IMAPSSL;
        return this;
    }
}
