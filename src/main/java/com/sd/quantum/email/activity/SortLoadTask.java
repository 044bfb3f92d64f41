/*
 * Carries the activity and the search keyword; when run, it queues a SortQueryTask built from
 * itself as a second executor job.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.BaseActivity;

public class SortLoadTask implements Runnable {

    public final ContactSelectForSendActivity activity;
    public final String keyword;

    public SortLoadTask(ContactSelectForSendActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        BaseActivity.obtainExecutor().execute(new SortQueryTask(this));
    }
}
