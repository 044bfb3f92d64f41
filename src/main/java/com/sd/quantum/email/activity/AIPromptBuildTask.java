/*
 * Builds the prompt text for one AI chat item on the UI thread and starts the streamed request for
 * it. The text is assembled from the user's input and a subject, plus the original mail body in
 * reply mode, and option phrases are then appended for prompt types 4 and 5. The result is stored
 * as the item's real keyword before the history list is built, so the current item's prompt is
 * part of what is sent. The request's callback gets a fresh answer buffer, a counter at 0 and the
 * item's result EditText, which may be null.
 */
package com.sd.quantum.email.activity;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.HistoryBean;
import com.sd.quantum.email.gdmy.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FolderUtils;
import unnamed.HtmlTextHelper;
import unnamed.LanguageUtil;

public class AIPromptBuildTask implements Runnable {
    public final AIAnswerTimerTask timerTask;

    public AIPromptBuildTask(AIAnswerTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder;
        EditText editText = null;
        // findViewHolderForAdapterPosition returns null when the item is not laid out. In that
        // case editText stays null, and streamed text is only buffered, not shown.
        if (timerTask.mode == 0) {
            holder = WatchActivity.getRvAiContent(timerTask.activity).findViewHolderForAdapterPosition(timerTask.position);
        } else {
            holder = WatchActivity.getRvAiContentReply(timerTask.activity).findViewHolderForAdapterPosition(timerTask.position);
        }
        if (holder != null) {
            // et_ai_result is the field the streamed answer is written into.
            editText = holder.itemView.findViewById(R.id.et_ai_result);
        }
        String subKeyword = "";
        // Mode 0 (writing): prompt type 0 uses the subject selected in the activity, types 4 and 5
        // use the chat item's own subject, and other types send the user text alone.
        if (this.timerTask.mode == 0) {
            if (this.timerTask.promptType == 0) {
                // An empty subject or the localized unlimited-subject label adds no subject
                // prefix. Example: with an English UI, subject "Report" and text "ask for data",
                // the prompt is "Report" + ai_email_subject_d_en_end + "ask for data"; other
                // languages wrap the subject in the _d_start and _d_end strings.
                if (TextUtils.isEmpty(WatchActivity.getSelectSub(this.timerTask.activity)) || FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(WatchActivity.getSelectSub(this.timerTask.activity))) {
                    subKeyword = this.timerTask.userText;
                } else if (LanguageUtil.isEnglish(this.timerTask.activity)) {
                    subKeyword = WatchActivity.getSelectSub(this.timerTask.activity) + FolderUtils.getStringById(R.string.ai_email_subject_d_en_end) + this.timerTask.userText;
                } else {
                    subKeyword = FolderUtils.getStringById(R.string.ai_email_subject_d_start) + WatchActivity.getSelectSub(this.timerTask.activity) + FolderUtils.getStringById(R.string.ai_email_subject_d_end) + this.timerTask.userText;
                }
            } else if (this.timerTask.promptType == 4 || this.timerTask.promptType == 5) {
                String subject = this.timerTask.chatBean.getSubject();
                if (TextUtils.isEmpty(subject) || FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(subject)) {
                    subKeyword = this.timerTask.userText;
                } else {
                    if (LanguageUtil.isEnglish(this.timerTask.activity)) {
                        subKeyword = subject + FolderUtils.getStringById(R.string.ai_email_subject_d_en_end) + this.timerTask.userText;
                    } else {
                        subKeyword = FolderUtils.getStringById(R.string.ai_email_subject_d_start) + subject + FolderUtils.getStringById(R.string.ai_email_subject_d_end) + this.timerTask.userText;
                    }
                }
            } else {
                subKeyword = this.timerTask.userText;
            }
        } else {
            // Reply mode: types above 3 take the subject from the chat item, others from the
            // activity selection. Each present part is added in order (subject, plain text of the
            // mail being answered, the user's key points) and is always followed by
            // ai_reply_email_content_end; if every part is empty, the prompt is that closing
            // string alone.
            if (this.timerTask.promptType > 3) {
                String subject = this.timerTask.chatBean.getSubject();
                if (!TextUtils.isEmpty(subject)) {
                    subKeyword = FolderUtils.getStringById(R.string.ai_reply_email_sub) + subject + "；";
                }
            } else if (!TextUtils.isEmpty(WatchActivity.getSelectSub(this.timerTask.activity))) {
                subKeyword = FolderUtils.getStringById(R.string.ai_reply_email_sub) + WatchActivity.getSelectSub(this.timerTask.activity) + "；";
            }
            if (!TextUtils.isEmpty(WatchActivity.getText2(this.timerTask.activity))) {
                // The mail body is HTML, so it is reduced to plain text before it goes into the
                // prompt.
                String plainContent = HtmlTextHelper.htmlToText(WatchActivity.getText2(this.timerTask.activity));
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_reply_email_content) + plainContent + "；";
            }
            if (!TextUtils.isEmpty(this.timerTask.userText)) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_reply_email_content_key) + this.timerTask.userText + "。";
            }
            subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_reply_email_content_end);
        }
        // Option phrases are appended only for types 4 and 5. Each setting on the chat item is
        // compared with its localized label, and an unmatched value adds nothing, so at most one
        // length, one tone and one language phrase is added.
        if (this.timerTask.promptType == 5 || this.timerTask.promptType == 4) {
            if (FolderUtils.getStringById(R.string.ai_email_writing_polished).equals(this.timerTask.chatBean.getWritingPolished())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_po_d);
            }
            if (FolderUtils.getStringById(R.string.ai_email_short).equals(this.timerTask.chatBean.getLengthType())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_length_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_intermediate).equals(this.timerTask.chatBean.getLengthType())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_length_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_long).equals(this.timerTask.chatBean.getLengthType())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_length_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_longer).equals(this.timerTask.chatBean.getLengthType())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_length_d_four);
            }
            if (FolderUtils.getStringById(R.string.ai_email_profession).equals(this.timerTask.chatBean.getTone())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_tone_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_formal).equals(this.timerTask.chatBean.getTone())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_tone_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_amicable).equals(this.timerTask.chatBean.getTone())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_tone_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_respect).equals(this.timerTask.chatBean.getTone())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_tone_d_four);
            }
            if (FolderUtils.getStringById(R.string.ai_email_chinese).equals(this.timerTask.chatBean.getLanguageType())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_language_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_english).equals(this.timerTask.chatBean.getLanguageType())) {
                subKeyword = subKeyword + FolderUtils.getStringById(R.string.ai_email_op_language_d_two);
            }
        }
        // Stored on the item before the history is built, so the loops below read the new prompt
        // for this position.
        if (this.timerTask.mode == 0) {
            WatchActivity.getChatList(this.timerTask.activity).get(this.timerTask.position).setRealKeyword(subKeyword);
        } else {
            WatchActivity.getReplyChatList(this.timerTask.activity).get(this.timerTask.position).setRealKeyword(subKeyword);
        }
        final List<HistoryBean> list = new ArrayList<>();
        // Types below 4 send the whole conversation. In write mode each item gives a user entry
        // plus an assistant entry when it has a result, so two items where only the first has a
        // result give three entries; reply mode sends user entries only. Types 4 and up send just
        // the current item.
        if (timerTask.promptType < 4) {
            if (timerTask.mode == 0) {
                for (int i = 0; i < WatchActivity.getChatList(timerTask.activity).size(); i++) {
                    AIChatListBean chatBean = WatchActivity.getChatList(timerTask.activity).get(i);
                    HistoryBean historyBean = new HistoryBean();
                    historyBean.setRole("user");
                    historyBean.setContent(chatBean.getRealKeyword());
                    list.add(historyBean);
                    if (!TextUtils.isEmpty(chatBean.getResultContent())) {
                        HistoryBean historyBean2 = new HistoryBean();
                        historyBean2.setRole("assistant");
                        historyBean2.setContent(chatBean.getResultContent());
                        list.add(historyBean2);
                    }
                }
            } else {
                for (int i = 0; i < WatchActivity.getReplyChatList(timerTask.activity).size(); i++) {
                    AIChatListBean chatBean2 = WatchActivity.getReplyChatList(timerTask.activity).get(i);
                    HistoryBean historyBean3 = new HistoryBean();
                    historyBean3.setRole("user");
                    historyBean3.setContent(chatBean2.getRealKeyword());
                    list.add(historyBean3);
                }
            }
        } else if (timerTask.mode == 0) {
            AIChatListBean chatBean3 = WatchActivity.getChatList(timerTask.activity).get(timerTask.position);
            HistoryBean historyBean4 = new HistoryBean();
            historyBean4.setRole("user");
            historyBean4.setContent(chatBean3.getRealKeyword());
            list.add(historyBean4);
        } else {
            AIChatListBean chatBean4 = WatchActivity.getReplyChatList(timerTask.activity).get(timerTask.position);
            HistoryBean historyBean5 = new HistoryBean();
            historyBean5.setRole("user");
            historyBean5.setContent(chatBean4.getRealKeyword());
            list.add(historyBean5);
        }
        // Fresh for each request: the buffer collects the streamed answer, and statusArr tracks
        // the chunk stage, starting at 0, for the handlers reached through the callback.
        final StringBuilder sb = new StringBuilder();
        final int[] statusArr = new int[1];
        statusArr[0] = 0;
        CodeLogin.getAIAnswerContentOLLAMA(list, new AIAnswerRequestCallback(this, sb, statusArr, editText));
    }
}
