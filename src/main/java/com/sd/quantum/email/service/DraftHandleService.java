package com.sd.quantum.email.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The drafts service MainActivity starts once the app may draw over other apps; isRunning tells whether it runs.
 */
public class DraftHandleService extends Service {

    public static volatile boolean isRunning;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
