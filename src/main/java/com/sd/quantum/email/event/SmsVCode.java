package com.sd.quantum.email.event;

/**
 * An SMS verification code that arrived on the phone; a is the code.
 */
public class SmsVCode {

    public final String a;

    public SmsVCode(String a) {
        this.a = a;
    }
}
