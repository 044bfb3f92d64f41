package com.sd.quantum.email.kit;

import com.sd.quantum.email.EmailApplication;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.Flags;
import javax.mail.Message;

import unnamed.FolderUtils;
import unnamed.MessageOperationCallback;

/**
 * Changes messages of the current account on the server by UID: read, star, move and delete, one or many. Work runs
 * on the engine's threads.
 */
public class MessageOperator {

    public static void readMessage(String folderName, long uid, boolean read, MessageOperationCallback callback) {
        batchReadMsg(folderName, read, new long[]{uid}, callback);
    }

    public static void starMessage(String folderName, long uid, boolean star, MessageOperationCallback callback) {
        batchStarMsg(folderName, star, new long[]{uid}, callback);
    }

    public static void moveMsg(String folderName, String destFolder, long uid, MessageOperationCallback callback) {
        batchMoveMsg(folderName, destFolder, new long[]{uid}, callback);
    }

    /** Deletes for good when force is set or the message is in the trash; otherwise moves it to the trash. */
    public static void deleteMsg(String folderName, boolean force, long uid, MessageOperationCallback callback) {
        batchDeleteMsg(folderName, force, new long[]{uid}, callback);
    }

    public static void deleteMsg(String folderName, long uid, boolean force, MessageOperationCallback callback) {
        deleteMsg(folderName, force, uid, callback);
    }

    public static void batchReadMsg(String folderName, boolean read, long[] uids, MessageOperationCallback callback) {
        flag(folderName, uids, Flags.Flag.SEEN, read, callback);
    }

    public static void batchStarMsg(String folderName, boolean star, long[] uids, MessageOperationCallback callback) {
        flag(folderName, uids, Flags.Flag.FLAGGED, star, callback);
    }

    public static void batchMoveMsg(String folderName, String destFolder, long[] uids, MessageOperationCallback callback) {
        EmailKit.EXECUTOR.execute(() -> {
            try {
                EmailKit.Config config = EmailApplication.getConfig();
                IMAPFolder folder = open(folderName, config);
                Message[] messages = folder.getMessagesByUID(uids);
                folder.copyMessages(present(messages), EmailUtils.getStore(config).getFolder(destFolder));
                folder.setFlags(present(messages), new Flags(Flags.Flag.DELETED), true);
                folder.expunge();
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    public static void batchDeleteMsg(String folderName, boolean force, long[] uids, MessageOperationCallback callback) {
        String trash = FolderUtils.getTrashFolderName();
        if (!force && !folderName.equalsIgnoreCase(trash)) {
            batchMoveMsg(folderName, trash, uids, callback);
            return;
        }
        EmailKit.EXECUTOR.execute(() -> {
            try {
                IMAPFolder folder = open(folderName, EmailApplication.getConfig());
                folder.setFlags(present(folder.getMessagesByUID(uids)), new Flags(Flags.Flag.DELETED), true);
                folder.expunge();
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    private static void flag(String folderName, long[] uids, Flags.Flag flag, boolean set, MessageOperationCallback callback) {
        EmailKit.EXECUTOR.execute(() -> {
            try {
                IMAPFolder folder = open(folderName, EmailApplication.getConfig());
                folder.setFlags(present(folder.getMessagesByUID(uids)), new Flags(flag), set);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    static IMAPFolder open(String folderName, EmailKit.Config config) throws Exception {
        IMAPFolder folder = EmailUtils.getFolder(folderName, EmailUtils.getStore(config), config);
        if (folder == null) {
            throw new javax.mail.MessagingException("cannot open " + folderName);
        }
        return folder;
    }

    /** The messages the server still has (getMessagesByUID gives null for a UID that is gone). */
    private static Message[] present(Message[] messages) {
        return java.util.Arrays.stream(messages).filter(java.util.Objects::nonNull).toArray(Message[]::new);
    }
}
