/*
 * Stand-in for the quantum-key SDK's callback (com.quantumctek.qct_sdk, a device and key service that can't be
 * had here). Each result is a JSON string with a numeric "result" (0 for success) and a "msg".
 */
package com.quantumctek.qct_sdk;

public interface ISDKCallback {

    void QCT_onInit(String result);

    void QCT_onInitSession(String result);

    void QCT_onEvent_Plug(int result);

    void QCT_onExecute(String result);

    void QCT_onPlatformAuth(String result);

    void QCT_onInitGroupSession(String result);

    void QCT_onInitGroupSessionId(String result);

    void QCT_onInquireGroupMembers(String result);

    void QCT_onInquireApplyRecordsWithGroupID(String result);

    void QCT_onUpdateGroupMembers(String result);

    void QCT_onPassword2Key(String result);
}
