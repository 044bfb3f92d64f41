package com.sd.quantum.email.decoder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quantumctek.qct_sdk.ISDK;
import com.sd.quantum.email.cipher.CipherCache;

import java.nio.charset.StandardCharsets;

import unnamed.ByteUtil;

/**
 * 邮件正文与附件密钥的加解密。
 * Text is encrypted with the key of an SDK session and written as hex; a cloud file key is encrypted the same way
 * and written as Base64. A group mail's session comes from its key group (the reader must be a member), a
 * password mail's session from the password and the salt the mail carries. Results arrive on the SDK's thread.
 */
public class TextDecoder {

    /** Result of a decode: the text, or for a file key the key's bytes. */
    public interface Callback {
        default void onSuccess(String text) {
        }

        default void onSuccess(byte[] key) {
        }

        void onFailed(String msg);
    }

    /** Result of decoding a mail body. */
    public interface DecodeCallback extends Callback {
    }

    /** Result of decoding a cloud file key. */
    public interface KeyCallback {
        void onSuccess(byte[] key);

        void onFailed(String msg);
    }

    /** Result of decoding a cloud file key. */
    public interface FileKeyCallback {
        void success(byte[] key);

        void failed(String err);
    }

    /**
     * Encrypts a mail body with the session's key; the hex text, or null when the session is unknown.
     */
    public static String encodeText(String sessionHandler, String text) {
        byte[] sealed = sdk() == null ? null : sdk().QCT_Encrypt(sessionHandler, text.getBytes(StandardCharsets.UTF_8));
        return sealed == null ? null : ByteUtil.bytesToString(sealed);
    }

    /**
     * Encrypts a cloud file key with the session's key; Base64, or null when the session is unknown.
     */
    public static String encodeFileKey(String sessionHandler, byte[] fileKey) {
        byte[] sealed = sdk() == null ? null : sdk().QCT_Encrypt(sessionHandler, fileKey);
        return sealed == null ? null : Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    /**
     * Decrypts a group mail's hex text with the group's session, set up first when this device has none.
     */
    public static void decodeGroupText(Context context, String text, String groupId, String account, String folderName, Callback callback) {
        groupSession(groupId, new Session() {
            @Override
            public void ready(String sessionHandler) {
                String plain = open(sdk(), text, sessionHandler);
                if (plain == null) {
                    callback.onFailed("解密失败");
                } else {
                    callback.onSuccess(plain);
                }
            }

            @Override
            public void failed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Decrypts a password mail's hex text with the session its password and salt gave.
     */
    public static void decodeCommandText(ISDK isdk, String text, String sessionHandler, DecodeCallback callback) {
        String plain = open(isdk, text, sessionHandler);
        if (plain == null) {
            callback.onFailed("解密失败");
        } else {
            callback.onSuccess(plain);
        }
    }

    /**
     * Decrypts a cloud file key: mode 1 with the key group's session, mode 2 with the password mail's session (or
     * one made from its password and salt).
     */
    public static void decodeFileKey(int mode, String fileKey, String groupKeyId, String commandSessionHandle, String commandKey, String salt, KeyCallback callback) {
        Session session = new Session() {
            @Override
            public void ready(String sessionHandler) {
                byte[] key = null;
                try {
                    key = sdk().QCT_Decrypt(sessionHandler, Base64.decode(fileKey, Base64.DEFAULT));
                } catch (IllegalArgumentException ignored) {
                    // not Base64: reported below
                }
                if (key == null || key.length != 16) {
                    callback.onFailed("附件密钥解密失败");
                } else {
                    callback.onSuccess(key);
                }
            }

            @Override
            public void failed(String msg) {
                callback.onFailed(msg);
            }
        };
        if (mode == 2) {
            if (!TextUtils.isEmpty(commandSessionHandle)) {
                session.ready(commandSessionHandle);
            } else if (!ready()) {
                session.failed(CipherCache.getErrorMsg());
            } else {
                CipherCache.getPassword2Key(commandKey, salt, new CipherCache.Password2KeyCallBack() {
                    @Override
                    public void success(String sessionHandler) {
                        session.ready(sessionHandler);
                    }

                    @Override
                    public void failed(Double mapResult, String msg) {
                        session.failed(msg);
                    }
                });
            }
        } else {
            groupSession(groupKeyId, session);
        }
    }

    public static void decodeFileKey(int mode, String fileKey, String groupKeyId, String commandSessionHandle, String commandKey, String salt, FileKeyCallback callback) {
        decodeFileKey(mode, fileKey, groupKeyId, commandSessionHandle, commandKey, salt, new KeyCallback() {
            @Override
            public void onSuccess(byte[] key) {
                callback.success(key);
            }

            @Override
            public void onFailed(String msg) {
                callback.failed(msg);
            }
        });
    }

    public static void decode(int mode, String fileKey, String groupKeyId, String commandSessionHandle, String commandKey, String salt, Callback callback) {
        decodeFileKey(mode, fileKey, groupKeyId, commandSessionHandle, commandKey, salt, new KeyCallback() {
            @Override
            public void onSuccess(byte[] key) {
                callback.onSuccess(key);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    private interface Session {
        void ready(String sessionHandler);

        void failed(String msg);
    }

    private static void groupSession(String groupId, Session session) {
        if (!ready()) {
            session.failed(CipherCache.getErrorMsg());
            return;
        }
        String cached = CipherCache.getSessionHandlerByGroupId(groupId);
        if (!TextUtils.isEmpty(cached)) {
            session.ready(cached);
            return;
        }
        CipherCache.initGroupSession(groupId, new CipherCache.SessionCallBack() {
            @Override
            public void success(String gid, String sessionHandler) {
                session.ready(sessionHandler);
            }

            @Override
            public void failed(int code, String result) {
                session.failed(result);
            }
        });
    }

    private static String open(ISDK isdk, String hex, String sessionHandler) {
        byte[] sealed = hex == null ? null : ByteUtil.stringToBytes(hex.trim());
        byte[] plain = isdk == null || sealed == null ? null : isdk.QCT_Decrypt(sessionHandler, sealed);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    private static boolean ready() {
        return sdk() != null && CipherCache.isSucceed();
    }

    private static ISDK sdk() {
        return CipherCache.getIsdk();
    }
}
