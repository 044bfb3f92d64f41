/*
 * onStartCommand replaces any earlier timer with one that syncs the folder named in preferences a
 * minute after start and each minute after that. It syncs against that folder's locally known
 * UIDs. A successful sync is posted as a MessageUpdateEvent, which this service handles on a
 * background thread, since it registered on the EventBus in onCreate. It saves each message,
 * deletes rows for the UIDs reported invalid, then posts QueueEmptyEvent. Sync failures are
 * ignored, and the next tick tries again.
 */
package com.sd.quantum.email.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.MainActivity;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.MessageUpdateEvent;
import com.sd.quantum.email.event.QueueEmptyEvent;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.Message;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.LocalDataHelper;

/**
 * Syncs the shown folder of the current account every minute, and stores what each folder sync brings
 * (MessageUpdateEvent): new messages are kept, those gone from the server removed, then the list is rebuilt
 * (QueueEmptyEvent). stopTimers, on any instance, ends the periodic sync.
 */
public class MessageSyncService extends Service {

    /**
     * One minute in milliseconds, used both as the first delay and as the period.
     */
    private static final long PERIOD = 60 * 1000;
    /**
     * Static, so stopTimers on any instance cancels the timer another start created; access goes
     * through the class lock.
     */
    private static Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The check matters because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels the earlier timer first so that repeated starts do not stack periodic syncs.
        stopTimers();
        synchronized (MessageSyncService.class) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, never the main thread.
                    syncShownFolder();
                }
            }, PERIOD, PERIOD);
        }
        return START_STICKY;
    }

    private void syncShownFolder() {
        EmailKit.Config config = EmailApplication.getConfig();
        if (config == null) {
            return;
        }
        // Read on every tick, so changing the shown folder changes what the next sync fetches.
        String folderName = SharePreferenceUtil.getCurrentMailFolderNameEn(this);
        // The folder's stored UIDs go with the request, and the callback's message list and
        // invalid UIDs come back against them.
        EmailKit.useIMAPService(config).getFolder(folderName).sync(LocalDataHelper.getUids(folderName), new EmailKit.GetSyncCallback() {
            @Override
            public void onSuccess(List<Message> msgList, long[] invalidArr) {
                EventDispatcher.post(new MessageUpdateEvent(msgList, invalidArr, folderName));
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * BACKGROUND keeps the database work off the main thread; EventBus uses the posting thread
     * when that is already a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageUpdate(MessageUpdateEvent event) {
        for (Message msg : event.msgList) {
            MainActivity.saveMessageLocally(msg);
        }
        // Deletes by account, folder and UID together, since an IMAP UID identifies a message only
        // within its folder.
        for (long uid : event.invalidArr) {
            LitePal.deleteAll(LocalMsg.class, "account = ? and folderName = ? and UID = ?",
                    EmailApplication.getConfig().getAccount(), event.folderName, String.valueOf(uid));
        }
        // Posted only after all saves and deletes, so subscribers rebuild from finished data.
        EventDispatcher.post(new QueueEmptyEvent());
    }

    public void stopTimers() {
        synchronized (MessageSyncService.class) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        stopTimers();
        // A destroyed instance no longer receives events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
