/*
 * Gets an email attachment ready by reusing an earlier downloaded copy or by decrypting its
 * stream, and reports the outcome through an AttachmentLoadCallback. handleAttachment first looks
 * for a matching finished copy and then picks a session. A group attachment without a session id
 * uses the group's cached session or asks CipherCache to start one; any other case decrypts with
 * the session id given. Both decrypt paths report success with the attachment entity, not with the
 * decrypted bytes.
 */
package com.sd.quantum.email.kit;

import android.text.TextUtils;

import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.table.LocalFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import unnamed.AttachmentLoadCallback;
import unnamed.DecryptUtil;

public class AttachmentDecryptLoader {
    public static void handleAttachment(final List<LocalFile> oldAttachments,
                                        String group_id,
                                        final String sessionId, final LocalFile attachEntity,
                                        final AttachmentLoadCallback callBack) {
        String fileName = attachEntity.getName();
        try {
            // An earlier attachment counts as reusable only if its name equals this one's, its
            // load state is "1" and its file is still on disk; the first such match ends the call
            // with success.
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
        } catch (Exception e) {
            // Any failure in the scan, such as a null list or a null name, is reported as an error
            // and stops the load.
            callBack.onError(e.getMessage());
            return;
        }
        final InputStream targetStream = attachEntity.getFileStream();
        // Group mode applies only when a group id is given and no session id is. For example,
        // group g1 with an empty session id goes here, while any non-empty session id goes
        // straight to the direct decrypt below.
        if (!TextUtils.isEmpty(group_id) && TextUtils.isEmpty(sessionId)) {
            String sid = CipherCache.getSessionHandlerByGroupId(group_id);
            if (!TextUtils.isEmpty(sid)) {
                execute(targetStream, sid, attachEntity, callBack);
            } else {
                // With no cached session, decryption waits for CipherCache to finish starting the
                // group session and then uses the session id it returns.
                CipherCache.initGroupSession(group_id, new CipherCache.SessionCallBack() {
                    @Override
                    public void success(String gid, String sessionId) {
                        execute(targetStream, sessionId, attachEntity, callBack);
                    }

                    @Override
                    public void failed(int code, String msg) {
                        callBack.onError(msg);
                    }
                });
            }
        } else {
            // The direct path passes true as the third argument, while execute passes false.
            DecryptUtil.decrypt(targetStream, sessionId, true, attachEntity, new DecryptUtil.DecryptCallback() {
                @Override
                public void onSuccess(byte[] bytes) {
                    callBack.onSuccess(attachEntity);
                }

                @Override
                public void onFailed(String msg) {
                    callBack.onError(msg);
                }
            });
        }
    }

    /**
     * Decrypts with a session already resolved for a group and forwards success or failure to
     * callBack; the byte array is dropped.
     */
    public static void execute(InputStream targetStream, String sessionId, LocalFile attachEntity, AttachmentLoadCallback callBack) {
        DecryptUtil.decrypt(targetStream, sessionId, false, attachEntity, new DecryptUtil.DecryptCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                callBack.onSuccess(attachEntity);
            }

            @Override
            public void onFailed(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Writes bytes to filePath through a 1 KB buffer, replacing any earlier content because
     * FileOutputStream opens without append. Errors while writing are caught here and not
     * rethrown, and both streams are closed in finally.
     */
    public static void writeBytesToFile(byte[] bytes, String filePath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new FileOutputStream(filePath);
            inputStream = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            String message = e.getMessage();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
