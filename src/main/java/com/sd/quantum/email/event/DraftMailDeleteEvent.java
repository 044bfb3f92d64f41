package com.sd.quantum.email.event;

/**
 * Posted when a draft was sent or deleted; type "1" asks the list to reload.
 */
public class DraftMailDeleteEvent {

    public final String type;

    private DraftMailDeleteEvent(String type) {
        this.type = type;
    }

    public static DraftMailDeleteEvent create(String type) {
        return new DraftMailDeleteEvent(type);
    }
}
