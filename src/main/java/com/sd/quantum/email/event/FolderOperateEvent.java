package com.sd.quantum.email.event;

/**
 * The state of a folder operation: a tip only, a progress dialog to show, or the end (with whether the lists
 * should reload), each with its message.
 */
public class FolderOperateEvent {

    public final boolean isToast;
    public final boolean isDialog;
    public final boolean needRefresh;
    public final String message;

    public FolderOperateEvent(boolean isToast, boolean isDialog, boolean needRefresh, String message) {
        this.isToast = isToast;
        this.isDialog = isDialog;
        this.needRefresh = needRefresh;
        this.message = message;
    }
}
