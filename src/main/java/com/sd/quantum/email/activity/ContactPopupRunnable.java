/*
 * Shows the matched contacts under the line of field 1, 2 or 3, or clears the list and hides the
 * popup when there is nothing to show.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.contact.LocalContactSort;

import java.util.ArrayList;
import java.util.List;

public class ContactPopupRunnable implements Runnable {
    public final ContactLoadTask task;
    public final List<LocalContactSort> contactDatas;

    public ContactPopupRunnable(ContactLoadTask task, List<LocalContactSort> contactDatas) {
        this.task = task;
        this.contactDatas = contactDatas;
    }

    @Override
    public void run() {
        // A null or empty result, or a field other than 1, 2 or 3, empties the adapter and
        // dismisses the popup; the two else branches do the same thing.
        if (contactDatas != null && contactDatas.size() != 0) {
            if (task.field == 1) {
                // The popup is anchored below the field's line before the adapter gets the list,
                // and the field value is passed along with it.
                task.activity.moreMenuPopup.showAsDropDown(SendActivity.getVToLine(task.activity));
                SendActivity.getAutoCompleteAdapter(task.activity).show(contactDatas, task.field);
            } else if (task.field == 2) {
                task.activity.moreMenuPopup.showAsDropDown(SendActivity.getVCcLine(task.activity));
                SendActivity.getAutoCompleteAdapter(task.activity).show(contactDatas, task.field);
            } else if (task.field == 3) {
                task.activity.moreMenuPopup.showAsDropDown(SendActivity.getVBccLine(task.activity));
                SendActivity.getAutoCompleteAdapter(task.activity).show(contactDatas, task.field);
            } else {
                SendActivity.getAutoCompleteAdapter(task.activity).show(new ArrayList<>(), task.field);
                task.activity.moreMenuPopup.dismiss();
            }
        } else {
            SendActivity.getAutoCompleteAdapter(task.activity).show(new ArrayList<>(), task.field);
            task.activity.moreMenuPopup.dismiss();
        }
    }
}
