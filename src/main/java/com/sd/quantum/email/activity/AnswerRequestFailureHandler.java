/*
 * Runs on the UI thread when the AI answer request fails. It picks a message for the error code
 * and shows it, then always calls invokeRefreshStatus with status -1, the item position, the mode
 * and whatever answer text was buffered.
 */
package com.sd.quantum.email.activity;

import android.text.TextUtils;

import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.gdmy.R;

import unnamed.FolderUtils;
import unnamed.LogUtil;

public class AnswerRequestFailureHandler implements Runnable {
    public final String code;
    public final String message;
    public final AIAnswerRequestCallback callback;

    public AnswerRequestFailureHandler(AIAnswerRequestCallback callback, String errorCode, String errorMessage) {
        this.callback = callback;
        this.code = errorCode;
        this.message = errorMessage;
    }

    @Override
    public void run() {
        WatchActivity activity = callback.promptTask.timerTask.activity;
        // For codes 1001 and 5001 the raw message is checked in order: empty gives the generic
        // write error, "timeout" gives the timeout tip, "failed to connect to" gives the server
        // tip, and otherwise the message itself is shown. A message containing both phrases counts
        // as a timeout.
        if (CodeLogin.AI_ERR_CODE_1001.equals(code) || CodeLogin.AI_ERR_CODE_5001.equals(code)) {
            if (TextUtils.isEmpty(message)) {
                activity.showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
            } else if (message.contains("timeout")) {
                activity.showMessage(FolderUtils.getStringById(R.string.login_tip_ten), false);
            } else if (message.contains("failed to connect to")) {
                activity.showMessage(FolderUtils.getStringById(R.string.ai_server_tip), false);
            } else {
                activity.showMessage(message, false);
            }
        } else if (CodeLogin.AI_ERR_CODE_1000.equals(code)) {
            activity.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip), false);
        } else if (CodeLogin.AI_ERR_CODE_404.equals(code)) {
            activity.showMessage(FolderUtils.getStringById(R.string.ai_servers_err), false);
        } else {
            LogUtil.log(" failed==================");
            activity.showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
        }
        WatchActivity.invokeRefreshStatus(callback.promptTask.timerTask.activity, -1, callback.promptTask.timerTask.position, callback.answerBuilder, callback.promptTask.timerTask.mode);
    }
}
