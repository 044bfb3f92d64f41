/*
 * Handles one streamed chunk of an AI answer on the UI thread. A chunk equal to the stop marker,
 * or a parsed chunk with a done reason, finishes the entry; other JSON chunks carry text that is
 * appended to the shared builder and copied into the row's result field. The shared counter tracks
 * progress: 0 before any chunk, 1 once the first chunk has scheduled the loading mark, and 2 once
 * the first text has been written into a visible field and saved on the entry. Non-JSON chunks are
 * only logged.
 */
package com.sd.quantum.email.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.AIOLLAMA72bResultBean;
import com.sd.quantum.email.gdmy.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AddressNameUtil;
import unnamed.FolderUtils;
import unnamed.LogUtil;

public class StreamAnswerRunnable implements Runnable {
    public final AiAnswerCallback callback;
    public final String data;

    public StreamAnswerRunnable(AiAnswerCallback callback, String data) {
        this.callback = callback;
        this.data = data;
    }

    /** Runs the task once after the delay, on a timer that ends with it. */
    static void scheduleOnce(final TimerTask task, long delay) {
        // A new timer is made for each call and cancelled in finally, so its thread ends after the
        // single run even if the task throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

    @Override
    public void run() {
        // The stop-marker check comes first, and an empty chunk does nothing at all.
        if (CodeLogin.stopMark.equals(data)) {
            SendActivity.appendStyledText(callback.runnable.task.activity, 1, callback.runnable.task.position,
                    callback.builder, callback.runnable.task.listType);
        } else if (!TextUtils.isEmpty(data)) {
            // Only the first non-empty chunk gets here; the loading mark is set 100 ms later on a
            // timer, and only if the position fits the list at this moment.
            if (callback.loadCount[0] == 0) {
                if (callback.runnable.task.listType == 0) {
                    if (callback.runnable.task.position < SendActivity.getChatList(callback.runnable.task.activity).size()) {
                        scheduleOnce(new ScheduleFirstListLoadingTask(this), 100);
                    }
                } else {
                    if (callback.runnable.task.position < SendActivity.getReplyChatList(callback.runnable.task.activity).size()) {
                        scheduleOnce(new ScheduleSecondListLoadingTask(this), 100);
                    }
                }
                // Focus goes to the result field only for steps below 4, and only when the row was
                // visible at request time.
                if (callback.runnable.task.step < 4) {
                    if (callback.editText != null) {
                        callback.editText.requestFocus();
                    }
                }
                callback.loadCount[0] += 1;
            }
            if (AddressNameUtil.isJsonString(data)) {
                try {
                    AIOLLAMA72bResultBean resultBean = new Gson().fromJson(data, new TypeToken<AIOLLAMA72bResultBean>() {
                    }.getType());
                    if (resultBean == null) {
                        callback.runnable.task.activity.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip_five), false);
                        LogUtil.log(" SendActivity resultBean == null返回的data" + data);
                    } else {
                        String doneReason = resultBean.getDone_reason();
                        // Any non-empty done reason, "stop" or otherwise, takes the else branch
                        // and finishes the entry; only an empty reason is read as a content chunk.
                        if (TextUtils.isEmpty(doneReason) && !"stop".equals(doneReason)) {
                            AIOLLAMA72bResultBean.MessageBean messageBean = resultBean.getMessage();
                            if (messageBean == null) {
                                // A chunk with no message is read as an error: the server's msg is
                                // shown when present, otherwise the generic ai_play_data_tip_five
                                // text.
                                int code = resultBean.getCode();
                                String errMsg = resultBean.getMsg();
                                if (TextUtils.isEmpty(errMsg)) {
                                    LogUtil.log(" SendActivity messageBean == null返回的data" + data);
                                    callback.runnable.task.activity.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip_five), false);
                                } else {
                                    LogUtil.log(" SendActivity messageBean == null返回报错信息 code:" + code + "----errMsg:" + errMsg);
                                    callback.runnable.task.activity.showMessage(errMsg, false);
                                }
                            } else {
                                String content = messageBean.getContent();
                                // The builder keeps the whole answer so far and each chunk appends
                                // to it, so chunks "Dear" and " Sir" leave "Dear Sir"; a null
                                // content appends the text "null".
                                callback.builder.append(content);
                                if (callback.editText != null) {
                                    // The field is rewritten with the full text and the caret
                                    // moved to its end; when no field exists the text only grows
                                    // in the builder.
                                    callback.editText.setText(callback.builder.toString());
                                    callback.editText.setSelection(callback.editText.getText().length());
                                    // Runs once, on the first text written while the field exists;
                                    // with no field the counter stays at 1 and this never runs.
                                    if (callback.loadCount[0] == 1) {
                                        callback.loadCount[0] = 2;
                                        if (callback.runnable.task.listType == 0) {
                                            if (callback.runnable.task.position < SendActivity.getChatList(callback.runnable.task.activity).size()) {
                                                AIChatListBean aiBean = SendActivity.getChatList(callback.runnable.task.activity).get(callback.runnable.task.position);
                                                aiBean.setLoading(1);
                                                // Stores the partial answer on the entry so that the
                                                // refreshed row shows it.
                                                aiBean.setResultContent(callback.builder.toString());
                                                SendActivity.getAiWriteAdapter(callback.runnable.task.activity).refreshData(SendActivity.getChatList(callback.runnable.task.activity), callback.runnable.task.position);
                                            }
                                        } else {
                                            if (callback.runnable.task.position < SendActivity.getReplyChatList(callback.runnable.task.activity).size()) {
                                                AIChatListBean aiBean = SendActivity.getReplyChatList(callback.runnable.task.activity).get(callback.runnable.task.position);
                                                aiBean.setLoading(1);
                                                aiBean.setResultContent(callback.builder.toString());
                                                SendActivity.getAiReplyAdapter(callback.runnable.task.activity).refreshData(SendActivity.getReplyChatList(callback.runnable.task.activity), callback.runnable.task.position);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Finishes the entry with 1, the same call the stop marker makes.
                            SendActivity.appendStyledText(callback.runnable.task.activity, 1, callback.runnable.task.position,
                                    callback.builder, callback.runnable.task.listType);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.getMessage();
                    LogUtil.log("SendActivity getAIAnswerContentOLLAMA JsonSyntaxException：" + e.getMessage());
                }
            } else {
                LogUtil.log("SendActivity getAIAnswerContentOLLAMA 不是JSON字符串data：" + data);
            }
        }
    }
}
