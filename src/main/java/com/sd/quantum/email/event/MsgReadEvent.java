package com.sd.quantum.email.event;

/**
 * Posted when a message was marked read or unread.
 */
public class MsgReadEvent {

    public final long uid;
    public final boolean read;

    public MsgReadEvent(long uid, boolean read) {
        this.uid = uid;
        this.read = read;
    }
}
