/*
 * On a successful cloud file load, closes the dialog and opens the local file, or shows a tip if
 * the file is missing. It then sets the list entry's load state to "3" and saves it.
 */
package com.sd.quantum.email.activity;

import android.app.AlertDialog;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalCloudFile;

import java.io.File;

import unnamed.FileOpenUtil;
import unnamed.FolderUtils;

public class AttachmentUploadSuccessRunnable implements Runnable {
    public final AttachmentUploadCallback callback;
    public final LocalCloudFile cloudFile;

    public AttachmentUploadSuccessRunnable(AttachmentUploadCallback attachmentUploadCallback, LocalCloudFile localCloudFile) {
        this.callback = attachmentUploadCallback;
        this.cloudFile = localCloudFile;
    }

    @Override
    public void run() {
        // Closing the dialog and opening the file are skipped while the activity is finishing, but
        // the load state below is still updated.
        if (!callback.activity.isFinishing()) {
            AlertDialog uploadDialog = callback.cloudFileKeyInfo;
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            File file = new File(cloudFile.getPath());
            // The file's existence is checked before opening it; if it is absent, the upload tip
            // string is shown instead.
            if (file.exists()) {
                FileOpenUtil.openFile(callback.activity, file, null);
            } else {
                String string = FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two);
                callback.activity.showMessage(string, false);
            }
        }
        if (callback.position < callback.activity.cloudFileList.size()) {
            callback.activity.cloudFileList.get(callback.position).setLoadState("3");
            callback.activity.cloudFileList.get(callback.position).save();
        }
    }
}
