/*
 * Queries the media store on a new thread for images, and for videos when includeVideos is set,
 * newest first by date added. It groups them into an all-items folder followed by one folder per
 * parent directory, in order of first appearance. The list is posted to the main thread, where the
 * callback gets onResult or, if cancel was called before then, onCancelled. Cancelling also ends
 * the row loop early.
 */
package com.sd.quantum.email.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sd.quantum.email.gdmy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.PhotoFolder;

/**
 * Reads the device's photos (and videos when asked), newest first, in the background: the first folder holds them
 * all, then one folder per directory. The callback runs on the main thread, unless the task was cancelled.
 */
public class LoadPhotoTask {

    public interface Callback<T> {
        void onResult(T result);

        void onCancelled();
    }

    private final Callback<ArrayList<PhotoFolder>> callback;
    private final Context context;
    private final boolean includeVideos;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public LoadPhotoTask(Callback<ArrayList<PhotoFolder>> callback, Context context, boolean includeVideos) {
        this.callback = callback;
        this.context = context.getApplicationContext();
        this.includeVideos = includeVideos;
    }

    public LoadPhotoTask start() {
        new Thread(() -> {
            ArrayList<PhotoFolder> folders = load();
            main.post(() -> {
                // cancelled is read again at delivery, so a cancel that arrives after load
                // finished but before this runs still yields onCancelled.
                if (cancelled) {
                    callback.onCancelled();
                } else {
                    callback.onResult(folders);
                }
            });
        }).start();
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    private ArrayList<PhotoFolder> load() {
        PhotoFolder all = new PhotoFolder(context.getString(R.string.photo_all));
        Map<String, PhotoFolder> byDir = new LinkedHashMap<>();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + (includeVideos ? " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : "");
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), columns, selection, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor ends the loop at once and gives an empty list; rows with a null path
            // are skipped.
            while (c != null && c.moveToNext() && !cancelled) {
                String path = c.getString(0);
                if (path == null) continue;
                PhotoEntity photo = new PhotoEntity().setPath(path).setName(c.getString(1)).setSize(c.getLong(2));
                all.getPhotoList().add(photo);
                File parent = new File(path).getParentFile();
                String dir = parent == null ? "" : parent.getName();
                // Folders are keyed by the full parent path, so two directories with the same last
                // name stay apart, yet each is named by that last segment only; a path with no
                // parent goes to a folder keyed and named "".
                byDir.computeIfAbsent(parent == null ? "" : parent.getPath(), k -> new PhotoFolder(dir)).getPhotoList().add(photo);
            }
        } catch (RuntimeException e) {
            // Query failures are only printed; photos read before the failure are still returned.
            e.printStackTrace();
        }
        ArrayList<PhotoFolder> folders = new ArrayList<>();
        // With no photos the result is an empty list, not a list holding an empty all-items
        // folder, which is what ImageLoadService tests with isEmpty.
        if (!all.getPhotoList().isEmpty()) {
            folders.add(all);
            folders.addAll(byDir.values());
        }
        return folders;
    }
}
