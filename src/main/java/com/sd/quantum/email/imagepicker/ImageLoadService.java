/*
 * Starts a background photo read each time the service is started, without videos. If any photos
 * were found, it stores the folders in PhotoSelectState and marks them loaded. The service stops
 * itself for this start id whether the read finishes or is cancelled.
 */
package com.sd.quantum.email.imagepicker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import unnamed.PhotoFolder;
import unnamed.PhotoSelectState;

/**
 * Reads the device's photos once storage may be read, so that the photo picker opens with them; then stops.
 */
public class ImageLoadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new LoadPhotoTask(new LoadPhotoTask.Callback<ArrayList<PhotoFolder>>() {
            @Override
            public void onResult(ArrayList<PhotoFolder> folders) {
                // An empty result leaves any earlier folders in PhotoSelectState in place, and
                // loaded keeps its old value.
                if (!folders.isEmpty()) {
                    PhotoSelectState.folders = folders;
                    PhotoSelectState.loaded = true;
                }
                stopSelf(startId);
            }

            @Override
            public void onCancelled() {
                stopSelf(startId);
            }
        }, this, false).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
