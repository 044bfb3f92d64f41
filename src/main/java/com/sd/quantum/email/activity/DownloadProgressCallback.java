package com.sd.quantum.email.activity;

import android.text.TextUtils;

import com.sd.quantum.email.utils.OKHttpDownloadUtil;

import java.io.File;

import unnamed.CloudFileKeyInfo;

/**
 * The download of the cloud attachment at position into file, shown on the download dialog. Once it is here, a plain
 * mail's file opens; an encrypted mail's file key is decrypted and the file with it, as the dialog's later steps do.
 */
public class DownloadProgressCallback implements OKHttpDownloadUtil.DownloadCallback {
    public final WatchActivity activity;
    public final CloudFileKeyInfo cloudFileKeyInfo;
    public final File file;
    public final int position;

    public DownloadProgressCallback(WatchActivity activity, CloudFileKeyInfo cloudFileKeyInfo, File file, int position) {
        this.activity = activity;
        this.cloudFileKeyInfo = cloudFileKeyInfo;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onProgress(int progress) {
        activity.runOnUiThread(() -> cloudFileKeyInfo.setPercent(progress));
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(() -> {
            if (TextUtils.isEmpty(WatchActivity.getGroupKeyId(activity)) && !WatchActivity.isCommandMail(activity)) {
                new AttachmentUploadCallback(activity, cloudFileKeyInfo, position).onSuccess(activity.cloudFileList.get(position));
            } else {
                WatchActivity.invokeCloudFileKeyDecode(activity, cloudFileKeyInfo, position);
            }
        });
    }

    @Override
    public void onFailure(String code, String msg) {
        file.delete();
        new AttachmentUploadCallback(activity, cloudFileKeyInfo, position).onFailed(msg);
    }
}
