/*
 * On a failed cloud file load, closes the dialog if the activity is not finishing, sets the list
 * entry's load state to "1" and saves it, then shows the failure message.
 */
package com.sd.quantum.email.activity;

import android.app.AlertDialog;

public class AttachmentUploadFailureRunnable implements Runnable {
    public final AttachmentUploadCallback callback;
    public final String message;

    public AttachmentUploadFailureRunnable(AttachmentUploadCallback attachmentUploadCallback, String message) {
        this.callback = attachmentUploadCallback;
        this.message = message;
    }

    @Override
    public void run() {
        if (!callback.activity.isFinishing()) {
            AlertDialog uploadDialog = callback.cloudFileKeyInfo;
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
        }
        // Skipped when the position is past the end of the list.
        if (callback.position < callback.activity.cloudFileList.size()) {
            callback.activity.cloudFileList.get(callback.position).setLoadState("1");
            callback.activity.cloudFileList.get(callback.position).save();
        }
        callback.activity.showMessage(message, false);
    }
}
