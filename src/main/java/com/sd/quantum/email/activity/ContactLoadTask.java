/*
 * Loads contacts matching the keyword on whatever thread runs it, then posts the result to the UI
 * thread, where ContactPopupRunnable shows or hides the suggestion popup for the recipient field
 * given by field.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.contact.LocalContactSort;

import java.util.List;

public class ContactLoadTask implements Runnable {
    public final SendActivity activity;
    public final String keyword;
    public final int field;

    public ContactLoadTask(SendActivity activity, String keyword, int field) {
        this.activity = activity;
        this.keyword = keyword;
        this.field = field;
    }

    @Override
    public void run() {
        List<LocalContactSort> contactDatas = activity.contactLoader.loadSplit(keyword);
        activity.runOnUiThread(new ContactPopupRunnable(this, contactDatas));
    }
}
