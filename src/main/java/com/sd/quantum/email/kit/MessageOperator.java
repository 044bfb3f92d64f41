package com.sd.quantum.email.kit;

import android.content.ContentValues;
import android.os.Handler;
import android.view.View;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.MsgStarEvent;
import com.sd.quantum.email.event.QueueEmptyEvent;
import com.sd.quantum.email.table.LocalMsg;
import com.sun.mail.imap.IMAPFolder;

import org.litepal.LitePal;

import javax.mail.Flags;
import javax.mail.Message;

import unnamed.FolderUtils;
import unnamed.MessageOperationCallback;

/**
 * Changes messages of the current account on the server by UID: read, star, move and delete, one or many. Work runs
 * on the engine's threads. The list adapters' forms report to their handler: 1 deleted (obj the row, arg1 its
 * position), 2 delete failed, 4 read failed, 5 starred (obj a MsgStarEvent), 6 star failed (obj the error text).
 */
public class MessageOperator {

    public static void readMessage(String folderName, long uid, boolean read, Handler handler, View row, int position) {
        readMessage(folderName, uid, read, report(handler, -1, 4, null));
    }

    public static void starMessage(String folderName, long uid, boolean star, Handler handler, View row, int position) {
        starMessage(folderName, uid, star, report(handler, 5, 6, new MsgStarEvent(position, star)));
    }

    public static void deleteMsg(String folderName, long uid, int position, View row, Handler handler) {
        deleteMsg(folderName, false, uid, new MessageOperationCallback() {
            @Override
            public void onSuccess() {
                handler.obtainMessage(1, position, 0, row).sendToTarget();
            }

            @Override
            public void onFailure(String err) {
                handler.obtainMessage(2, err).sendToTarget();
            }
        });
    }

    /** Deletes the current account's stored message of that X-UUID, wherever it is. */
    public static void deleteByUUID(String uuid, int position, View row, Handler handler) {
        LocalMsg msg = LitePal.where("account = ? and uuid = ?", EmailApplication.getConfig().getAccount(), String.valueOf(uuid))
                .findFirst(LocalMsg.class);
        if (msg == null) {
            handler.obtainMessage(2, "消息不存在").sendToTarget();
        } else {
            deleteMsg(msg.getFolderName(), msg.getUID(), position, row, handler);
        }
    }

    /** A callback that sends what/obj to the handler on success (none for -1) and the error text on failure. */
    private static MessageOperationCallback report(Handler handler, int success, int failure, Object obj) {
        return new MessageOperationCallback() {
            @Override
            public void onSuccess() {
                if (success >= 0) {
                    handler.obtainMessage(success, obj).sendToTarget();
                }
            }

            @Override
            public void onFailure(String err) {
                handler.obtainMessage(failure, err).sendToTarget();
            }
        };
    }

    public static void readMessage(String folderName, long uid, boolean read, MessageOperationCallback callback) {
        batchReadMsg(folderName, read, new long[]{uid}, callback);
    }

    public static void starMessage(String folderName, long uid, boolean star, MessageOperationCallback callback) {
        batchStarMsg(folderName, star, new long[]{uid}, callback);
    }

    public static void moveMsg(String folderName, String destFolder, long uid, MessageOperationCallback callback) {
        batchMoveMsg(folderName, destFolder, new long[]{uid}, callback);
    }

    /** Deletes for good when force is set or the message is in the trash; otherwise moves it to the trash, made when missing. */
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
                javax.mail.Folder dest = EmailUtils.getStore(config).getFolder(destFolder);
                if (!dest.exists()) {
                    dest.create(javax.mail.Folder.HOLDS_MESSAGES);
                }
                folder.copyMessages(present(messages), dest);
                folder.setFlags(present(messages), new Flags(Flags.Flag.DELETED), true);
                folder.expunge();
                forget(folderName, uids);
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
                forget(folderName, uids);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Sets or clears a flag of the messages on the server; the stored messages take the change and the shown list
     * is rebuilt (QueueEmptyEvent).
     */
    private static void flag(String folderName, long[] uids, Flags.Flag flag, boolean set, MessageOperationCallback callback) {
        EmailKit.EXECUTOR.execute(() -> {
            try {
                IMAPFolder folder = open(folderName, EmailApplication.getConfig());
                folder.setFlags(present(folder.getMessagesByUID(uids)), new Flags(flag), set);
                ContentValues values = new ContentValues();
                values.put(flag == Flags.Flag.SEEN ? "read" : "stared", set);
                for (long uid : uids) {
                    LitePal.updateAll(LocalMsg.class, values, "account = ? and folderName = ? and UID = ?",
                            EmailApplication.getConfig().getAccount(), folderName, String.valueOf(uid));
                }
                EventDispatcher.post(new QueueEmptyEvent());
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    /** The stored copies of messages that have left the folder on the server. */
    private static void forget(String folderName, long[] uids) {
        for (long uid : uids) {
            LitePal.deleteAll(LocalMsg.class, "account = ? and folderName = ? and UID = ?",
                    EmailApplication.getConfig().getAccount(), folderName, String.valueOf(uid));
        }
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
