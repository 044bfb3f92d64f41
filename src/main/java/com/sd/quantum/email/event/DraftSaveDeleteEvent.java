package com.sd.quantum.email.event;

/**
 * Posted when a local draft was deleted after it was sent.
 */
public class DraftSaveDeleteEvent {
}
