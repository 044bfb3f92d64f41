package com.sd.quantum.email.event;

/**
 * Posted when the mail list enters or leaves the selection mode.
 */
public class BatchModeEvent {

    public final boolean enabled;

    public BatchModeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
