package com.sd.quantum.email.kit;

import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.FetchProfile;
import javax.mail.UIDFolder;

/**
 * A mail folder of an account: loads its messages page by page, newest first, syncs the stored ones and fetches one
 * raw message. Work runs on the folder's own thread, which shutdownNow stops.
 */
public class Folder {

    private final EmailKit.Config config;
    private final String folderName;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean loading = new AtomicBoolean();
    private volatile Runnable loadTask;
    private IMAPFolder opened;

    Folder(EmailKit.Config config, String folderName) {
        this.config = config;
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Loads the page of messages older than lastUID (the newest page when lastUID is -1 or 0); UIDHandler gives the
     * page size. A load while one runs only gets onWait.
     */
    public void load(int loadTaskId, long lastUID, EmailKit.GetLoadCallback callback) {
        if (!loading.compareAndSet(false, true)) {
            callback.onWait("loading");
            return;
        }
        Runnable task = () -> {
            try {
                IMAPFolder folder = open();
                javax.mail.Message[] found = lastUID <= 0 ? folder.getMessagesByUID(1, UIDFolder.LASTUID)
                        : lastUID > 1 ? folder.getMessagesByUID(1, lastUID - 1) : new javax.mail.Message[0];
                List<javax.mail.Message> page = new ArrayList<>(Arrays.asList(found));
                page.sort((a, b) -> Long.compare(uid(folder, b), uid(folder, a)));
                page = page.subList(0, Math.min(page.size(), UIDHandler.getLoadCount()));
                callback.onSuccess(loadTaskId, convert(folder, page));
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            } finally {
                loading.set(false);
            }
        };
        loadTask = task;
        run(task);
    }

    /**
     * Compares the stored UIDs with the server: the messages newer than the newest stored one, and the stored UIDs
     * that are gone.
     */
    public void sync(long[] uids, EmailKit.GetSyncCallback callback) {
        run(() -> {
            try {
                IMAPFolder folder = open();
                // a folder kept open hears of mail that came since only when it asks the server
                folder.doCommand(protocol -> {
                    protocol.noop();
                    return null;
                });
                javax.mail.Message[] all = folder.getMessages();
                FetchProfile profile = new FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                folder.fetch(all, profile);
                long newest = 0;
                for (long uid : uids) newest = Math.max(newest, uid);
                Set<Long> onServer = new HashSet<>();
                List<javax.mail.Message> fresh = new ArrayList<>();
                for (javax.mail.Message m : all) {
                    long uid = folder.getUID(m);
                    onServer.add(uid);
                    if (uid > newest) fresh.add(m);
                }
                List<Long> gone = new ArrayList<>();
                for (long uid : uids) {
                    if (!onServer.contains(uid)) gone.add(uid);
                }
                long[] invalid = new long[gone.size()];
                for (int i = 0; i < invalid.length; i++) invalid[i] = gone.get(i);
                fresh.sort((a, b) -> Long.compare(uid(folder, b), uid(folder, a)));
                callback.onSuccess(convert(folder, fresh), invalid);
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * The raw message of the UID; its folder stays open, so its content can be read afterwards.
     */
    public void getRawMsg(long uid, EmailKit.RawMsgCallback callback) {
        run(() -> {
            try {
                javax.mail.Message message = open().getMessageByUID(uid);
                if (message == null) {
                    callback.onFailure("消息不存在");
                } else {
                    callback.onSuccess(message);
                }
            } catch (Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Stops the folder's running work; later calls start a new thread.
     */
    public synchronized void shutdownNow() {
        if (executor.shutdownNow().contains(loadTask)) {
            loading.set(false);
        }
        executor = Executors.newSingleThreadExecutor();
    }

    private synchronized void run(Runnable work) {
        executor.execute(work);
    }

    private IMAPFolder open() throws Exception {
        if (opened == null || !opened.isOpen()) {
            opened = EmailUtils.getFolder(folderName, EmailUtils.getStore(config), config);
            if (opened == null) {
                throw new javax.mail.MessagingException("cannot open " + folderName);
            }
        }
        return opened;
    }

    private List<Message> convert(IMAPFolder folder, List<javax.mail.Message> messages) throws Exception {
        FetchProfile profile = new FetchProfile();
        profile.add(FetchProfile.Item.ENVELOPE);
        profile.add(FetchProfile.Item.FLAGS);
        profile.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(messages.toArray(new javax.mail.Message[0]), profile);
        List<Message> out = new ArrayList<>();
        for (javax.mail.Message m : messages) {
            out.add(BatchMessageTask.convert(m, folder.getUID(m), config.getAccount(), folderName));
        }
        return out;
    }

    private static long uid(IMAPFolder folder, javax.mail.Message m) {
        try {
            return folder.getUID(m);
        } catch (Exception e) {
            return 0;
        }
    }
}
