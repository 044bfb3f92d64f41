package com.sd.quantum.email.kit;

import com.sun.mail.imap.IMAPFolder;

import javax.mail.Flags;
import javax.mail.Message;

/**
 * Deletes one message of an account for good, as a sent draft is removed from the drafts folder.
 */
public class EmailCore {

    /**
     * Runs on the calling thread; "消息不存在" when the UID is gone.
     */
    public static void deleteMsg(EmailKit.Config config, String folderName, long uid, EmailKit.GetOperateCallback callback) {
        try {
            IMAPFolder folder = MessageOperator.open(folderName, config);
            Message message = folder.getMessageByUID(uid);
            if (message == null) {
                callback.onFailure("消息不存在");
                return;
            }
            message.setFlags(new Flags(Flags.Flag.DELETED), true);
            folder.expunge();
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
        }
    }
}
