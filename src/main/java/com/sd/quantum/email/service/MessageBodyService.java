/*
 * For each stored message of the current account whose text is not loaded and whose length is
 * under the limit, the worker opens its folder, finds the message by UID, reads its text with
 * MailUtils and saves it back to the same row. Each message has its own try, so a failure skips
 * only that message, and the service stops itself when the loop ends.
 */
package com.sd.quantum.email.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.EmailUtils;
import com.sd.quantum.email.kit.MailUtils;
import com.sd.quantum.email.kit.TextContentResult;
import com.sd.quantum.email.table.LocalMsg;
import com.sun.mail.imap.IMAPFolder;

import org.litepal.LitePal;

/**
 * Fetches in the background the bodies of the current account's stored messages that were listed without one
 * (too large to load with the list, up to MailReadLimitUnEn), stores them, then stops.
 */
public class MessageBodyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Network and database work stays off the main thread; stopSelf(startId) stops the service
        // only if no later start has arrived since this one.
        new Thread(() -> {
            fetchBodies();
            stopSelf(startId);
        }).start();
        // Not restarted if killed; the next start runs the query again and picks up whatever is
        // still unloaded.
        return START_NOT_STICKY;
    }

    private void fetchBodies() {
        EmailKit.Config config = EmailApplication.getConfig();
        // With no account there is nothing to fetch, and the thread still calls stopSelf.
        if (config == null) {
            return;
        }
        for (LocalMsg msg : LitePal.where("account = ? and text_loaded = 0 and text_length < ?", config.getAccount(),
                String.valueOf(BatchMessageTask.MailReadLimitUnEn)).find(LocalMsg.class)) {
            try {
                IMAPFolder folder = EmailUtils.getFolder(msg.getFolderName(), EmailUtils.getStore(config), config);
                javax.mail.Message message = folder == null ? null : folder.getMessageByUID(msg.getUID());
                if (message != null) {
                    TextContentResult text = MailUtils.getMailTextContent(message);
                    msg.setText_loaded(text.get_success).setType(text.content_type).setText(text.text_content)
                            .setEncodeText(text.text_content).setText_length(text.content_size).save();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
