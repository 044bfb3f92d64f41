package com.sd.quantum.email.event;

/**
 * A star change of the list row at position.
 */
public class MsgStarEvent {

    public final int position;
    public final boolean stared;

    public MsgStarEvent(int position, boolean stared) {
        this.position = position;
        this.stared = stared;
    }
}
