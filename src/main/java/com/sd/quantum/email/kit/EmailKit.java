/*
 * Holds the engine's shared state and runs its account-level work, which is a static application
 * Context set by initialize and a cached thread pool that auth, folder listing and folder changes
 * run on. MessageOperator also uses this pool. Callers build a Config with chained setters, check
 * it with auth, and then reach IMAP work through useIMAPService and sending through
 * useSMTPService. auth clears whatever ObjectManager keeps for the account before connecting, and
 * clears it again on any failure, so a bad login leaves nothing half-open behind. Each callback
 * runs on a pool thread, never on the caller's.
 */
package com.sd.quantum.email.kit;

import android.content.Context;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.AuthenticationFailedException;
import javax.mail.Transport;

import unnamed.FolderListCallback;

/**
 * 邮件引擎入口：账户配置、认证，以及 IMAP（收信、文件夹）与 SMTP（发信）服务。
 * Work runs on the engine's threads; callbacks are called there, so callers hop to the UI thread themselves.
 */
public class EmailKit {

    /**
     * Stays null until initialize runs, and getContext returns null before then.
     */
    private static Context context;
    /**
     * An unbounded pool: every task runs at once on a reused or new thread, so several folder
     * operations may reach the server in parallel.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void initialize(Context appContext) {
        // Keeps the application context so the static field does not hold on to an Activity, and
        // falls back to the given context when there is none.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Checks the account against its IMAP and SMTP servers, with fresh connections.
     */
    public static void auth(Config config, GetAuthCallback callback) {
        // Returns at once; the outcome arrives later through the callback on a pool thread.
        EXECUTOR.execute(() -> {
            try {
                // the settings given now, not a session kept for the account from before
                ObjectManager.clear(config.getAccount());
                // Both the store and the transport must connect, in this order, or the catch
                // blocks report failure and onSuccess never runs.
                EmailUtils.afreshGetStore(config);
                Transport transport = EmailUtils.afreshGetTransport(config);
                transport.close();
                // Sets the account's transport entry to null once it is closed, so the closed
                // transport is no longer recorded for the account.
                ObjectManager.setTransport(config.getAccount(), null);
            } catch (AuthenticationFailedException e) {
                // Drops anything that was made for the account before the failure, such as an
                // already connected store.
                ObjectManager.clear(config.getAccount());
                // a refused login, in the terms the app knows it by: SMTP's 535
                callback.onFailure("535 authentication failed: " + e.getMessage());
                return;
            } catch (Exception e) {
                ObjectManager.clear(config.getAccount());
                callback.onFailure(e.getMessage());
                return;
            }
            // Sits outside the try, so an exception thrown inside onSuccess is not turned into an
            // onFailure call.
            callback.onSuccess();
        });
    }

    /**
     * Authenticates again after the password changed; like auth, it uses the settings given, not a kept session.
     */
    public static void afreshAuth(Config config, GetAuthCallback callback) {
        // Does the same work as auth; the separate name only marks the password-change case for
        // callers.
        auth(config, callback);
    }

    /**
     * Drops the connections of every account before the current one changes.
     */
    public static void changeAccount() {
        // Clears the entries of every account, not just the one being left.
        ObjectManager.clearAll();
    }

    /**
     * Makes a new service on each call, so nothing is cached here between calls.
     */
    public static IMAPService useIMAPService(Config config) {
        return new IMAPService(config);
    }

    public static SMTPService useSMTPService(Config config) {
        return new SMTPService(config);
    }

    /**
     * A mail account and its servers.
     */
    public static class Config implements Serializable {

        private String account;
        private String password;
        private String nickName;
        private String mailName;
        private String SMTPHost;
        private int SMTPPort;
        private boolean SMTPSSL;
        private String IMAPHost;
        private int IMAPPort;
        private boolean IMAPSSL;

        public Config setAccount(String account) {
            this.account = account;
            return this;
        }

        public Config setPassword(String password) {
            this.password = password;
            return this;
        }

        public Config setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public Config setMailName(String mailName) {
            this.mailName = mailName;
            return this;
        }

        /**
         * Host, port and SSL are always set together; if this is never called, the port stays 0
         * and the host null.
         */
        public Config setSMTP(String host, int port, boolean ssl) {
            this.SMTPHost = host;
            this.SMTPPort = port;
            this.SMTPSSL = ssl;
            return this;
        }

        public Config setIMAP(String host, int port, boolean ssl) {
            this.IMAPHost = host;
            this.IMAPPort = port;
            this.IMAPSSL = ssl;
            return this;
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }

        public String getNickName() {
            return nickName;
        }

        public String getMailName() {
            return mailName;
        }

        public String getSMTPHost() {
            return SMTPHost;
        }

        public int getSMTPPort() {
            return SMTPPort;
        }

        public boolean isSMTPSSL() {
            return SMTPSSL;
        }

        public String getIMAPHost() {
            return IMAPHost;
        }

        public int getIMAPPort() {
            return IMAPPort;
        }

        public boolean isIMAPSSL() {
            return IMAPSSL;
        }
    }

    public interface GetAuthCallback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    public interface GetLoadCallback {
        /**
         * loadTaskId is the id given to Folder.load, echoed back so the caller can match an answer
         * to its request.
         */
        void onSuccess(int loadTaskId, List<Message> messages);

        void onFailure(String errorMsg);

        /** Another load of the folder is still running. */
        void onWait(String errorMsg);
    }

    public interface GetSyncCallback {
        /**
         * messages are the ones newer than the newest stored UID, newest first; invalidUids are
         * stored UIDs that the server no longer has.
         */
        void onSuccess(List<Message> messages, long[] invalidUids);

        void onFailure(String errorMsg);
    }

    public interface RawMsgCallback {
        /**
         * A javax.mail message whose folder is left open, so its parts can still be read.
         */
        void onSuccess(javax.mail.Message message);

        void onFailure(String errorMsg);
    }

    public interface GetSendCallback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    public interface GetOperateCallback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    public interface CreateFolderCallBack {
        void onSuccess(String folderName);

        void onFailure(String errorMsg);
    }

    public interface UpdateFolderCallBack {
        void onSuccess(String folderName);

        void onFailure(String errorMsg);
    }

    public interface DeleteFolderCallBack {
        void onSuccess(String folderName);

        void onFailure(String errorMsg);
    }

    /**
     * Folders and drafts of an account's IMAP server.
     */
    public static class IMAPService {

        private final Config config;

        IMAPService(Config config) {
            this.config = config;
        }

        /**
         * Each call makes a new Folder with its own thread and its own loading guard, so two
         * Folders for the same name do not block each other's loads.
         */
        public Folder getFolder(String folderName) {
            return new Folder(config, folderName);
        }

        public DraftBox getDraftBox() {
            return new DraftBox(config);
        }

        /**
         * Lists the server's folders: the root's name and the full names of all folders below it.
         */
        public void getDefaultFolderList(FolderListCallback callback) {
            EXECUTOR.execute(() -> {
                try {
                    javax.mail.Folder root = EmailUtils.getStore(config).getDefaultFolder();
                    java.util.List<String> names = new java.util.ArrayList<>();
                    // The pattern "*" matches every folder at any depth below the root, not only
                    // its direct children.
                    for (javax.mail.Folder f : root.list("*")) {
                        // Skips folders that only hold other folders; for example a type of
                        // HOLDS_FOLDERS alone (2) masked with HOLDS_MESSAGES (1) gives 0.
                        if ((f.getType() & javax.mail.Folder.HOLDS_MESSAGES) != 0) {
                            names.add(f.getFullName());
                        }
                    }
                    callback.onSuccess(root.getFullName(), names);
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                }
            });
        }

        /**
         * Connects with the account passed in, not the service's own config.
         */
        public void createFolder(Config account, String folderName, CreateFolderCallBack callback) {
            EXECUTOR.execute(() -> {
                try {
                    javax.mail.Folder folder = EmailUtils.getStore(account).getFolder(folderName);
                    // An existing folder and a create that returns false both give the same
                    // failure text; exists is checked first, so create is never tried on an
                    // existing folder.
                    if (folder.exists() || !folder.create(javax.mail.Folder.HOLDS_MESSAGES)) {
                        callback.onFailure("文件夹已存在");
                    } else {
                        callback.onSuccess(folderName);
                    }
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                }
            });
        }

        public void renameFolder(Config account, String oldName, String newName, UpdateFolderCallBack callback) {
            EXECUTOR.execute(() -> {
                try {
                    javax.mail.Folder folder = EmailUtils.getStore(account).getFolder(oldName);
                    // javax.mail renames only closed folders, so an open one is closed first
                    // without expunging.
                    if (folder.isOpen()) {
                        folder.close(false);
                    }
                    if (folder.renameTo(EmailUtils.getStore(account).getFolder(newName))) {
                        callback.onSuccess(newName);
                    } else {
                        callback.onFailure("文件夹重命名失败");
                    }
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                }
            });
        }

        public void deleteFolder(Config account, String folderName, DeleteFolderCallBack callback) {
            EXECUTOR.execute(() -> {
                try {
                    javax.mail.Folder folder = EmailUtils.getStore(account).getFolder(folderName);
                    if (folder.isOpen()) {
                        folder.close(false);
                    }
                    // true also deletes the folder's subfolders; like renameTo, this works only on
                    // a closed folder.
                    if (folder.delete(true)) {
                        callback.onSuccess(folderName);
                    } else {
                        callback.onFailure("文件夹删除失败");
                    }
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                }
            });
        }
    }
}
