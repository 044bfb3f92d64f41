/*
 * Handles one streamed chunk of the AI answer on the UI thread. The first chunk starts a 100 ms
 * delayed loading update for the item and focuses its result field. Content chunks are appended to
 * the shared buffer, and the whole buffer is written into the field. The stop mark, or a chunk
 * with a done reason, ends the answer through invokeRefreshStatus with status 1. The shared
 * counter moves from 0 to 1 on the first chunk, and to 2 when the first content reaches a visible
 * field, at which point the item's result is saved and its row refreshed.
 */
package com.sd.quantum.email.activity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.AIOLLAMA72bResultBean;
import com.sd.quantum.email.gdmy.R;

import java.util.Timer;

import unnamed.AddressNameUtil;
import unnamed.FolderUtils;
import unnamed.LogUtil;

public class AnswerStreamChunkHandler implements Runnable {
    public final AIAnswerRequestCallback callback;
    public final String responseData;

    public AnswerStreamChunkHandler(AIAnswerRequestCallback requestCallback, String responseData) {
        this.callback = requestCallback;
        this.responseData = responseData;
    }

    @Override
    public void run() {
        // Empty chunks are ignored and leave the counter unchanged.
        if (!TextUtils.isEmpty(responseData)) {
            // The stop mark is checked before the counter, so if it arrives first no loading
            // update is scheduled.
            if (CodeLogin.stopMark.equals(responseData)) {
                WatchActivity.invokeRefreshStatus(callback.promptTask.timerTask.activity, 1, callback.promptTask.timerTask.position, callback.answerBuilder, callback.promptTask.timerTask.mode);
                return;
            }
            if (callback.chunkCounter[0] == 0) {
                if (callback.promptTask.timerTask.mode == 0) {
                    // The position is checked against the list size when scheduling, so a position
                    // past the end gets no loading update.
                    if (callback.promptTask.timerTask.position < WatchActivity.getChatList(callback.promptTask.timerTask.activity).size()) {
                        new Timer().schedule(new ChatLoadingPrimaryTimerTask(this), 100);
                    }
                } else if (callback.promptTask.timerTask.position < WatchActivity.getReplyChatList(callback.promptTask.timerTask.activity).size()) {
                    new Timer().schedule(new ChatLoadingSecondaryTimerTask(this), 100);
                }
                // Focus goes to the result field only for types below 4, and only if its row was
                // on screen when the prompt was built.
                if (callback.promptTask.timerTask.promptType < 4 && callback.answerInput != null) {
                    callback.answerInput.requestFocus();
                }
                callback.chunkCounter[0] = callback.chunkCounter[0] + 1;
            }
            // Non-JSON chunks and chunks Gson cannot parse are only logged, so they add nothing to
            // the answer.
            if (AddressNameUtil.isJson(responseData)) {
                try {
                    AIOLLAMA72bResultBean resultBean = (AIOLLAMA72bResultBean) new Gson().fromJson(responseData, new TypeToken<AIOLLAMA72bResultBean>() {
                    }.getType());
                    if (resultBean == null) {
                        LogUtil.log(" WatchActivity resultBean == null返回的data" + responseData);
                        return;
                    }
                    String done_reason = resultBean.getDone_reason();
                    // Chunks without a done reason carry streamed content; otherwise the answer is finished
                    if (TextUtils.isEmpty(done_reason) && !"stop".equals(done_reason)) {
                        AIOLLAMA72bResultBean.MessageBean message = resultBean.getMessage();
                        // A JSON chunk without a message is treated as an error reply: the
                        // server's msg is shown if present, otherwise a generic tip, and the
                        // method returns without calling invokeRefreshStatus.
                        if (message == null) {
                            int code = resultBean.getCode();
                            String errMsg = resultBean.getMsg();
                            if (TextUtils.isEmpty(errMsg)) {
                                LogUtil.log(" WatchActivity messageBean == null返回的data" + responseData);
                                callback.promptTask.timerTask.activity.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip_five), false);
                                return;
                            }
                            LogUtil.log(" WatchActivity messageBean == null返回报错信息 code:" + code + "----errMsg:" + errMsg);
                            callback.promptTask.timerTask.activity.showMessage(errMsg, false);
                            return;
                        }
                        String content = message.getContent();
                        callback.answerBuilder.append(content);
                        // Without a field the content is still buffered, but the counter stays at
                        // 1 because the return comes before the stage check.
                        if (callback.answerInput == null) {
                            return;
                        }
                        callback.answerInput.setText(callback.answerBuilder.toString());
                        // The whole buffer is rewritten each time, then the caret is moved to the
                        // end so the view follows the newest text.
                        callback.answerInput.setSelection(callback.answerInput.getText().length());
                        // Only the first displayed content chunk takes this branch; setting the
                        // counter to 2 keeps later chunks from refreshing the row again.
                        if (callback.chunkCounter[0] == 1) {
                            callback.chunkCounter[0] = 2;
                            if (callback.promptTask.timerTask.mode == 0) {
                                if (callback.promptTask.timerTask.position < WatchActivity.getChatList(callback.promptTask.timerTask.activity).size()) {
                                    AIChatListBean aIChatListBean = WatchActivity.getChatList(callback.promptTask.timerTask.activity).get(callback.promptTask.timerTask.position);
                                    aIChatListBean.setLoading(1);
                                    aIChatListBean.setResultContent(callback.answerBuilder.toString());
                                    WatchActivity.getAiWriteAdapter(callback.promptTask.timerTask.activity).refreshItem(WatchActivity.getChatList(callback.promptTask.timerTask.activity), callback.promptTask.timerTask.position);
                                    return;
                                }
                                return;
                            }
                            if (callback.promptTask.timerTask.position < WatchActivity.getReplyChatList(callback.promptTask.timerTask.activity).size()) {
                                AIChatListBean aIChatListBean2 = WatchActivity.getReplyChatList(callback.promptTask.timerTask.activity).get(callback.promptTask.timerTask.position);
                                aIChatListBean2.setLoading(1);
                                aIChatListBean2.setResultContent(callback.answerBuilder.toString());
                                WatchActivity.getAiReplyAdapter(callback.promptTask.timerTask.activity).refreshReplyItem(WatchActivity.getReplyChatList(callback.promptTask.timerTask.activity), callback.promptTask.timerTask.position);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Reached when done_reason is set: the answer is finished, and the buffered
                    // text is handed over with status 1.
                    WatchActivity.invokeRefreshStatus(callback.promptTask.timerTask.activity, 1, callback.promptTask.timerTask.position, callback.answerBuilder, callback.promptTask.timerTask.mode);
                } catch (JsonSyntaxException e) {
                    e.getMessage();
                    LogUtil.log("WatchActivity getAIAnswerContentOLLAMA JsonSyntaxException：" + e.getMessage());
                }
            } else {
                LogUtil.log("WatchActivity getAIAnswerContentOLLAMA 不是JSON字符串data：" + responseData);
            }
        }
    }
}
