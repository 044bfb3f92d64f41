package com.sd.quantum.email.event;

/**
 * Posted when the current mail account was switched; changed is false when the switch failed.
 */
public class AccountChangeEvent {

    public final boolean changed;

    public AccountChangeEvent(boolean changed) {
        this.changed = changed;
    }
}
