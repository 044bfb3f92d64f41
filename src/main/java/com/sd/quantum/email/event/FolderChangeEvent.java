package com.sd.quantum.email.event;

/**
 * Posted when mail folders were created, renamed or deleted.
 */
public class FolderChangeEvent {
}
