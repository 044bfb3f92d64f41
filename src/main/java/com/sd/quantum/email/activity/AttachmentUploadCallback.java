/*
 * Receives the result of a CloudFileLoader load for the cloud file at a list position and hands
 * success and failure to runnables on the UI thread. Those runnables close the CloudFileKeyInfo
 * dialog and update the entry's load state.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.table.LocalCloudFile;

import unnamed.CloudFileKeyInfo;
import unnamed.CloudFileLoader;

/**
 * 说明：云附件上传完成回调
 */
public class AttachmentUploadCallback implements CloudFileLoader.LoadCallback {
    public final WatchActivity activity;
    public final CloudFileKeyInfo cloudFileKeyInfo;
    /**
     * Index into activity.cloudFileList; the runnables check it against the list size before use.
     */
    public final int position;

    public AttachmentUploadCallback(WatchActivity watchActivity, CloudFileKeyInfo cloudFileKeyInfo, int position) {
        this.activity = watchActivity;
        this.cloudFileKeyInfo = cloudFileKeyInfo;
        this.position = position;
    }

    @Override
    public void onSuccess(LocalCloudFile localCloudFile) {
        this.activity.runOnUiThread(new AttachmentUploadSuccessRunnable(this, localCloudFile));
    }

    @Override
    public void onFailed(String message) {
        this.activity.runOnUiThread(new AttachmentUploadFailureRunnable(this, message));
    }
}
