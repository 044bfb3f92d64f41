package com.sd.quantum.email.event;

/**
 * Posted when the back end no longer accepts the login token.
 */
public class TokenExpiredEvent {

    public final boolean expired;

    public TokenExpiredEvent(boolean expired) {
        this.expired = expired;
    }
}
