/*
 * loadAttachment accepts the same inputs as the other loaders but does no work and never calls
 * either callback method.
 */
package com.sd.quantum.email.kit;

import com.sd.quantum.email.table.LocalFile;

import java.util.List;

import unnamed.AttachmentLoadCallback;

public class AttachmentLoader {
    public static void loadAttachment(List<LocalFile> oldAttachments, String sessionId, final LocalFile attachEntity, final AttachmentLoadCallback callBack) {
        // 空实现
    }
}
