package com.sd.quantum.email.event;

/**
 * Posted when mail accounts were added, removed or edited; type "1" asks for the keys and the connection to be set up again.
 */
public class AccountModifyEvent {

    public final String type;

    public AccountModifyEvent(String type) {
        this.type = type;
    }
}
