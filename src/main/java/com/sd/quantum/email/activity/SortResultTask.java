/*
 * Final step of a contact search: reaches the activity through the query task's load task and
 * passes the list to its adapter's updateList.
 */
package com.sd.quantum.email.activity;

import java.util.List;

public class SortResultTask implements Runnable {

    public final SortQueryTask queryTask;
    public final List list;

    public SortResultTask(SortQueryTask queryTask, List list) {
        this.queryTask = queryTask;
        this.list = list;
    }

    @Override
    public void run() {
        ContactSelectForSendActivity activity = queryTask.loadTask.activity;
        ContactSelectForSendActivity.getContactAdapter(activity).updateList(list);
    }
}
