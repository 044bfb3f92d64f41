package com.sd.quantum.email.event;

/**
 * Posted when a mail account was unbound elsewhere; message is shown to the user.
 */
public class UnbindMailEvent {

    public final String message;

    public UnbindMailEvent(String message) {
        this.message = message;
    }
}
