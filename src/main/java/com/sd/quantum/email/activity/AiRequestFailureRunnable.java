/*
 * Shows an error for a failed AI request, chosen by error code and, for two of the codes, by the
 * text in data; it then closes the chat entry with the text streamed so far.
 */
package com.sd.quantum.email.activity;

import android.text.TextUtils;

import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.gdmy.R;

import unnamed.FolderUtils;
import unnamed.LogUtil;

public class AiRequestFailureRunnable implements Runnable {
    public final AiAnswerCallback callback;
    public final String data;
    public final String errorCode;

    public AiRequestFailureRunnable(AiAnswerCallback callback, String data, String errorCode) {
        this.callback = callback;
        this.data = data;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // For AI_ERR_CODE_1001 and AI_ERR_CODE_5001 the data text picks the message: empty gives
        // ai_write_err, text containing "timeout" gives login_tip_ten, "failed to connect to"
        // gives ai_server_tip, and any other text is shown as it stands.
        if (CodeLogin.AI_ERR_CODE_1001.equals(errorCode) || CodeLogin.AI_ERR_CODE_5001.equals(errorCode)) {
            if (TextUtils.isEmpty(data)) {
                callback.runnable.task.activity.showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
            } else {
                if (data.contains("timeout")) {
                    callback.runnable.task.activity.showMessage(FolderUtils.getStringById(R.string.login_tip_ten), false);
                } else {
                    if (data.contains("failed to connect to")) {
                        callback.runnable.task.activity.showMessage(FolderUtils.getStringById(R.string.ai_server_tip), false);
                    } else {
                        SendActivity.relayShowTip(callback.runnable.task.activity, data, false);
                    }
                }
            }
        } else {
            if (CodeLogin.AI_ERR_CODE_1000.equals(errorCode)) {
                SendActivity.relayShowNotice(callback.runnable.task.activity, FolderUtils.getStringById(R.string.ai_play_data_tip), false);
            } else {
                if (CodeLogin.AI_ERR_CODE_404.equals(errorCode)) {
                    SendActivity.relayShowAlert(callback.runnable.task.activity, FolderUtils.getStringById(R.string.ai_servers_err), false);
                } else {
                    // Any code not matched above ends here, including a null code, since equals on
                    // the constant is then false.
                    LogUtil.log(" failed==================");
                    SendActivity.relayShowHint(callback.runnable.task.activity, FolderUtils.getStringById(R.string.ai_write_err), false);
                }
            }
        }
        // Runs for every code and passes -1 where a finished stream passes 1, so the entry at
        // task.position is updated with whatever builder holds, which may be empty.
        SendActivity.appendStyledText(callback.runnable.task.activity, -1, callback.runnable.task.position,
                callback.builder, callback.runnable.task.listType);
    }
}
