package com.sd.quantum.email.event;

/**
 * Posted when the mail list's content mode (summary or decoded text) was switched.
 */
public class ContentModeChangeEvent {

    public final String mode;

    public ContentModeChangeEvent(String mode) {
        this.mode = mode;
    }
}
