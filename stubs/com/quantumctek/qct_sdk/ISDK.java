/*
 * Stand-in for the quantum-key SDK's interface (com.quantumctek.qct_sdk, a device and key service that can't be
 * had here): the calls the app makes. Results are JSON strings, given back or passed to the ISDKCallback that
 * QCT_Init registered.
 */
package com.quantumctek.qct_sdk;

import android.content.Context;

import java.util.Map;

public interface ISDK {

    void QCT_SetParameter(Map<String, String> parameters);

    void QCT_Release();

    void QCT_SetKeyFilePath(String path);

    String QCT_Init(Context context, ISDKCallback callback);

    String QCT_GetkeySource();

    void QCT_PlatformAuth(String json);

    String QCT_FillKey(Context context, String ip, int port, int type, String token, FillkeyItem item, int overWriteFlag);

    void QCT_InitGroupSession(String token, String groupId);

    void QCT_InitGroupSessionId(String token, int requestKeyType, int expires, String password);

    void QCT_Password2Key(String password, String salt, int iterations);

    byte[] QCT_GenRandom(int length, boolean hardware);

    void QCT_InquireGroupMembers(String token, String groupId);

    void QCT_InquireApplyRecordsWithGroupID(String token, String groupId, int type);

    void QCT_UpdateGroupMembers(String token, String groupId, int type, String members);

    int QCT_Unbind(String token, APP_INFO info);

    /** Encrypts with the key of a session handler; null when the handler is unknown. */
    byte[] QCT_Encrypt(String sessionHandler, byte[] data);

    /** Decrypts with the key of a session handler; null when the handler is unknown or the data does not open. */
    byte[] QCT_Decrypt(String sessionHandler, byte[] data);

    /** The key amount in bytes that the key source in use holds. */
    long QCT_GetKeyTotal();

    /** The key amount in bytes used so far. */
    long QCT_GetKeyConsume();
}
