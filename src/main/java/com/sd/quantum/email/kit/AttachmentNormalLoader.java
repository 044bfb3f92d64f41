/*
 * Copies an attachment's raw stream to a local file without decryption, or reuses an earlier
 * finished copy, and reports through AttachmentLoadCallback. The target path depends on whether a
 * file hash is given and whether the call comes from the edit body.
 */
package com.sd.quantum.email.kit;

import android.text.TextUtils;

import com.sd.quantum.email.table.LocalFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import unnamed.AttachmentLoadCallback;

/**
 * 附件普通文件方式加载器
 */
public class AttachmentNormalLoader {
    public static void handleAttachment(List<LocalFile> oldAttachments, LocalFile attachEntity,
                                        String fileHash, boolean isFromEditBody, AttachmentLoadCallback callBack) {
        String fileName = attachEntity.getName();
        try {
            // A null list skips the reuse check; a match needs the same name, load state "1" and a
            // file that still exists.
            if (oldAttachments != null) {
                for (int i = 0; i < oldAttachments.size(); i++) {
                    LocalFile oldEntity = oldAttachments.get(i);
                    if (fileName.equals(oldEntity.getName()) && "1".equals(oldEntity.getLoadState())) {
                        String oldPath = oldEntity.getPath();
                        File file = new File(oldPath);
                        if (file.exists()) {
                            callBack.onSuccess(attachEntity);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            callBack.onError(e.getMessage());
        }
        InputStream fileInput = attachEntity.getFileStream();
        // A missing stream is reported as an error before any file is touched.
        if (fileInput == null) {
            callBack.onError("加载失败");
            return;
        }
        FileOutputStream mOutput = null;
        try {
            String path;
            // Only a call with no hash that is not from the edit body writes to getPath; all
            // others write to getDecodePath.
            if (TextUtils.isEmpty(fileHash)) {
                if (isFromEditBody) {
                    path = attachEntity.getDecodePath();
                } else {
                    path = attachEntity.getPath();
                }
            } else {
                path = attachEntity.getDecodePath();
            }
            File file = new File(path);
            // Any existing file at the target is deleted and recreated, so the copy always starts
            // from an empty file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            mOutput = new FileOutputStream(file.getPath());
            int read;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until the stream ends, then flushes before reporting success.
            while ((read = fileInput.read(buffer)) != -1) {
                mOutput.write(buffer, 0, read);
            }
            mOutput.flush();
            callBack.onSuccess(attachEntity);
        } catch (Exception e) {
            callBack.onError(e.getMessage());
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy worked or not; fileInput is known to
            // be non-null from the earlier check.
            try {
                if (mOutput != null) {
                    mOutput.close();
                }
                fileInput.close();
            } catch (IOException e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
    }
}
