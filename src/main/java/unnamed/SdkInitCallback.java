/*
 * Implements the SDK's callback interface with eleven empty methods, so every init, session,
 * group, plug-event and key result the SDK reports through it is received and dropped.
 */
package unnamed;

import com.quantumctek.qct_sdk.ISDKCallback;

/**
 * SDK 初始化回调：应用启动时只取 QCT_Init 的返回值，回调结果不做处理
 */
public class SdkInitCallback implements ISDKCallback {

    @Override
    public void QCT_onInit(String result) {
    }

    @Override
    public void QCT_onInitSession(String result) {
    }

    /**
     * Plug events arrive as an int code, unlike the String results of the other ten.
     */
    @Override
    public void QCT_onEvent_Plug(int result) {
    }

    @Override
    public void QCT_onExecute(String result) {
    }

    @Override
    public void QCT_onPlatformAuth(String result) {
    }

    @Override
    public void QCT_onInitGroupSession(String result) {
    }

    @Override
    public void QCT_onInitGroupSessionId(String result) {
    }

    @Override
    public void QCT_onInquireGroupMembers(String result) {
    }

    @Override
    public void QCT_onInquireApplyRecordsWithGroupID(String result) {
    }

    @Override
    public void QCT_onUpdateGroupMembers(String result) {
    }

    @Override
    public void QCT_onPassword2Key(String result) {
    }
}
