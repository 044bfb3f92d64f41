package com.sd.quantum.email.event;

/**
 * Posted when mail operations finished and the list should be refreshed.
 */
public class QueueEmptyEvent {
}
