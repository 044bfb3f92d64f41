package com.sd.quantum.email.event;

import com.sd.quantum.email.table.LocalContact;

/**
 * Posted when a contact was saved or deleted.
 */
public class ContactSaveEvent {

    public final LocalContact contact;

    public ContactSaveEvent(LocalContact contact) {
        this.contact = contact;
    }
}
