package com.sd.quantum.email.activity;

import com.sd.quantum.email.contact.LocalContactSort;

import java.util.List;

/**
 * Finds the contacts that match the load task's keyword, then hands them to the activity's list on the UI thread.
 */
public class SortQueryTask implements Runnable {

    public final SortLoadTask loadTask;

    public SortQueryTask(SortLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        List<LocalContactSort> list = loadTask.activity.contactLoader.load(loadTask.keyword);
        loadTask.activity.runOnUiThread(new SortResultTask(this, list));
    }
}
