package com.sd.quantum.email.event;

/**
 * Posted when the key figures changed; type "1" refreshes the key panel when the drawer opens next.
 */
public class RefreshCipherEvent {

    public final String type;

    private RefreshCipherEvent(String type) {
        this.type = type;
    }

    public static RefreshCipherEvent create(String type) {
        return new RefreshCipherEvent(type);
    }
}
