package com.sd.quantum.email.utils;

/**
 * Base64 解码
 */
public class Base64 {

    private static final Base64 INSTANCE = new Base64();

    public static Base64 getInstance() {
        return INSTANCE;
    }

    /**
     * The bytes of standard Base64 text (line breaks allowed), or null when the text is not Base64.
     */
    public byte[] decode(String text) {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
