package com.sd.quantum.email.kit;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

import unnamed.FolderUtils;

/**
 * The account's Drafts folder on the server.
 */
public class DraftBox {

    private final EmailKit.Config config;

    DraftBox(EmailKit.Config config) {
        this.config = config;
    }

    /**
     * Keeps the draft in the Drafts folder, plain, with its cloud files' key in Base64, in the background. A draft
     * opened from the Drafts folder (its uid set) replaces the copy it came from.
     */
    public void saveMsg(Draft draft, EmailKit.GetOperateCallback callback) {
        EmailKit.EXECUTOR.execute(() -> {
            try {
                MimeMessage message = new SMTPService(config).plainMessage(draft);
                message.setFlag(Flags.Flag.DRAFT, true);
                message.setFlag(Flags.Flag.SEEN, true);
                javax.mail.Folder drafts = EmailUtils.getStore(config).getFolder(FolderUtils.getDraftsFolderName());
                if (!drafts.exists()) {
                    drafts.create(javax.mail.Folder.HOLDS_MESSAGES);
                }
                drafts.appendMessages(new Message[]{message});
                if (draft.getUid() > 0 && (draft.getFolderName() == null || FolderUtils.isDraftsFolder(draft.getFolderName()))) {
                    drafts.open(javax.mail.Folder.READ_WRITE);
                    try {
                        Message old = ((UIDFolder) drafts).getMessageByUID(draft.getUid());
                        if (old != null) {
                            old.setFlag(Flags.Flag.DELETED, true);
                        }
                    } finally {
                        drafts.close(true);
                    }
                }
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure(String.valueOf(e.getMessage()));
            }
        });
    }
}
