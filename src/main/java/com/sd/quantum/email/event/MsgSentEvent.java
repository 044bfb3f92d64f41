package com.sd.quantum.email.event;

/**
 * Posted when a mail was sent.
 */
public class MsgSentEvent {
}
