/*
 * Creates and caches the JavaMail objects for each mail account and opens IMAP folders, plus a
 * LitePal lookup of cached inline images. The Session is built once per account and kept in
 * ObjectManager; stores and transports come from that session and are cached under the same
 * account key. getStore and getTransport reuse a cached connection while it is still connected,
 * while the afresh methods always open a new connection and replace the cached one. Connect calls
 * read config.getPassword() after getSession, so a token that getSession refreshes is the one they
 * pass.
 */
package com.sd.quantum.email.kit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.table.LocalRichImg;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.t1;

public class EmailUtils {
    private static Logger logger = LoggerFactory.getLogger(EmailUtils.class);

    /**
     * 重新获取 store
     *
     * @throws MessagingException
     */
    public static IMAPStore afreshGetStore(final EmailKit.Config config) throws MessagingException {
        // Always opens a new IMAP connection and overwrites the cached store for the account; the
        // previous store is not closed here.
        String account = config.getAccount();
        IMAPStore store = (IMAPStore) getSession(config).getStore("imap");
        store.connect(config.getIMAPHost(), account, config.getPassword());
        ObjectManager.setImapStore(account, store);
        return store;
    }

    /**
     * Same as afreshGetStore but for SMTP: always connects anew and replaces the cached transport.
     */
    public static Transport afreshGetTransport(final EmailKit.Config config) throws MessagingException {
        String account = config.getAccount();
        Transport transport = getSession(config).getTransport("smtp");
        transport.connect(config.getSMTPHost(), account, config.getPassword());
        ObjectManager.setTransport(account, transport);
        return transport;
    }

    public static LocalRichImg getCachedImg(String baseUrl,
                                            String account, String remoteFolderName, long uid, String cid) {
        // The uid is turned into a string because where() takes string arguments; findFirst
        // returns null when no row matches.
        LocalRichImg localRichImg = LitePal.where("account = ? and folderName = ? and uid = ? and cid = ?", account, remoteFolderName, uid + "", cid).findFirst(LocalRichImg.class);
        return localRichImg;
    }

    public static IMAPFolder getFolder(final String folderName, IMAPStore store, final EmailKit.Config config) {

        try {
            // getFolder only makes a folder handle; nothing reaches the server until doCommand or
            // open.
            IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
            if (Converter.MailTypeUtils.isNetEaseMail(config.getAccount())) {
                // 网易邮箱需要先发送 IMAP ID 命令
                folder.doCommand(new IMAPFolder.ProtocolCommand() {
                    public Object doCommand(IMAPProtocol p) throws ProtocolException {
                        p.id("MAILAPP");
                        return null;
                    }
                });
            }

            // Read-write mode lets callers change flags on messages in this folder.
            folder.open(Folder.READ_WRITE);
            return folder;
        } catch (Exception e) {
            e.printStackTrace();
            final String err = e.getMessage();

            if (!TextUtils.isEmpty(err)) {
                logger.info("getFolder() 失败---------" + err);
                // Only this exact server message, matched by substring, gets the extra main-thread
                // step; other errors are just logged.
                if (err.contains("BAD User is authenticated but not connected")) {
                    // The runnable is posted to the main looper, so it runs on the UI thread after
                    // this method has already returned null.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            String mailName = config.getMailName();

                            String s = TextUtils.isEmpty(mailName) ? "" : mailName + ":";

                            new StringBuilder().append(s).append("邮箱服务器连接失败，请检查邮箱是否正常连接！");
                        }
                    });
                }
            }
            return null;
        }

    }

    /**
     * Builds the Session only when none is cached for the account; while one is cached, changed
     * hosts, ports or SSL flags in config are not read.
     */
    public static Session getSession(final EmailKit.Config config) {
        String account = config.getAccount();
        Session session = ObjectManager.getSession(account);

        if (session == null) {
            Session tmpSession;
            String SMTPHost = config.getSMTPHost();
            String IMAPHost = config.getIMAPHost();
            String SMTPPort = String.valueOf(config.getSMTPPort());
            String IMAPPort = String.valueOf(config.getIMAPPort());

            Properties p = new Properties();
            // 设置发送邮件的邮件服务器的属性
            if (!TextUtils.isEmpty(SMTPHost) && !TextUtils.isEmpty(SMTPPort)) {// 有发件服务器地址再添加这些设置
                // Outlook accounts use XOAUTH2, so the password given at connect time is sent as
                // an OAuth access token and not as a plain password.
                if (account.endsWith("outlook.com")) {
                    p.put("mail.smtp.host", SMTPHost);
                    p.put("mail.smtp.port", SMTPPort);
                    p.put("mail.smtp.starttls.enable", "true");//指定SMTP用TLS安全方式连接服务器
                    p.put("mail.smtp.auth", "true");
                    p.put("mail.smtp.auth.mechanisms", "XOAUTH2");//这里指定认证方式
                    p.put("mail.smtp.ssl.protocols", "TLSv1.2"); //SMTP使用的 协议
                    p.put("mail.debug", "true"); // 调试日志

                } else {
                    p.put("mail.smtp.auth", true);// 开启smtp的授权
                    p.put("mail.smtp.host", SMTPHost);// 发件人的邮箱的 SMTP服务器地址
                    p.put("mail.smtp.port", SMTPPort);
                    // With SSL off the connection starts plain, and starttls.enable lets it
                    // upgrade to TLS if the server offers it.
                    p.put("mail.smtp.ssl.enable", config.isSMTPSSL());
                    p.put("mail.smtp.starttls.enable", "true");

                    p.put("mail.smtp.connectiontimeout", "10000"); // 超时
                    p.put("mail.smtp.timeout", "30000");

                    p.put("mail.smtp.ssl.checkserveridentity", "true");
                }
            }

            // 设置接收邮件的邮件服务器的属性（IMAP）
            if (!TextUtils.isEmpty(IMAPHost) && !TextUtils.isEmpty(IMAPPort)) {
                p.put("mail.imap.auth", true);
                p.put("mail.imap.host", IMAPHost);
                p.put("mail.imap.port", IMAPPort);
                p.put("mail.imap.connectiontimeout", "30000");// 超时
                p.put("mail.imap.ssl.enable", config.isIMAPSSL());
                p.put("mail.imap.ssl.checkserveridentity", "true");
                // Disabling partial fetch makes IMAP download each body part in one request
                // instead of in chunks.
                p.setProperty("mail.imap.partialfetch", "false");
                p.setProperty("mail.imaps.partialfetch", "false");
                if (account.endsWith("outlook.com")) {
                    p.put("mail.imap.ssl.protocols", "TLSv1.2");
                    p.put("mail.imap.auth.login.disable", "true");// 禁用登录邮箱IMAP原始用户密码登录方式
                    p.put("mail.imap.ssl.enable", "true");
                    p.put("mail.imap.auth.mechanisms", "XOAUTH2");
                }
            }

            // 保存setting到System中
            System.getProperties().setProperty("mail.mime.splitlongparameters", "false");
            //设置此属性后，邮件中的附件名称若过长，则名称会被切割成多个值，此时得到的附件名称是乱码
            //设置为false即可使附件名称不被切割，默认为true
            System.getProperties().setProperty("mail.mime.encodefilename", "true");

            // 创建session
            if (account.endsWith("outlook.com")) {
                // Only Outlook sessions get an Authenticator; for other accounts, credentials come
                // solely from the connect() calls.
                tmpSession = Session.getInstance(p, new Authenticator() {

                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(account, config.getPassword());
                    }
                });
                tmpSession.setDebug(true);//设置是否获取Debug信息
            } else {
                tmpSession = Session.getInstance(p);
            }
            ObjectManager.setSession(account, tmpSession);
            return tmpSession;
        } else if (account.endsWith("outlook.com") && t1.c()) {
            final CountDownLatch latch = new CountDownLatch(1);
            t1.OnAuthCallBack auth = new t1.OnAuthCallBack() {

                @Override
                public void onSuccess(String accessToken) {
                    // An empty token leaves the old password in place, but the latch is still
                    // released.
                    if (!TextUtils.isEmpty(accessToken)) {
                        config.setPassword(accessToken);
                    }
                    new StringBuilder().append("刷新Token成功: config.getPassword():").append(config.getPassword());
                    latch.countDown();
                }

                @Override
                public void onFailure(String errorMsg) {
                    latch.countDown();
                }
            };
            // The same config object whose password the callback updates is the one later connect
            // calls read.
            t1.d(EmailApplication.getContext(), auth);
            try {
                // Blocks the calling thread until onSuccess or onFailure counts down; if neither
                // is ever called, this wait never ends, so it should not run on the UI thread.
                latch.await();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the cached session is returned without
                // waiting for the refresh.
                Thread.currentThread().interrupt();
            }
        }
        return session;
    }

    public static IMAPStore getStore(final EmailKit.Config config) throws MessagingException {
        String account = config.getAccount();
        IMAPStore store = null;

        if (!account.endsWith("qq.com") || !account.endsWith("vendor-mail.example")) {
            store = ObjectManager.getImapStore(account);
        }

        // A cached store is reused only while it is connected; otherwise a new one is connected
        // and cached, so a call can block on network.
        if (store == null || !store.isConnected()) {
            store = (IMAPStore) EmailUtils.getSession(config).getStore("imap");
            store.connect(config.getIMAPHost(), account, config.getPassword());
            ObjectManager.setImapStore(account, store);
        }

        return store;
    }

    public static Transport getTransport(final EmailKit.Config config) throws MessagingException {
        String account = config.getAccount();
        Transport transport = ObjectManager.getTransport(account);

        // Reconnects on a missing or dropped transport and replaces the cached entry, as getStore
        // does for IMAP.
        if (transport == null || !transport.isConnected()) {
            transport = getSession(config).getTransport("smtp");
            transport.connect(config.getSMTPHost(), account, config.getPassword());
            ObjectManager.setTransport(account, transport);
        }

        return transport;
    }
}
