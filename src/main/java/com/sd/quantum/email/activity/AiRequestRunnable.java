/*
 * Runs on the UI thread to build the prompt for one AI chat entry, save it on that entry, collect
 * the conversation to send and start the request. The prompt text (finalKey) is built from the
 * keyword and the subject; for the reply list it also uses the draft's original text and the mail
 * type, and steps 4 and 5 add option phrases. The saved prompt then feeds the message list, which
 * is either the whole history (steps below 4) or just this entry. The answer comes back through
 * AiAnswerCallback, which shares a fresh builder, counter and the row's result field with the
 * stream handlers.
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

public class AiRequestRunnable implements Runnable {
    public final AiRequestTask task;

    public AiRequestRunnable(AiRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The row may be off screen and have no view holder; editText then stays null and the
        // stream handlers skip every view update.
        RecyclerView.ViewHolder viewHolder;
        if (task.listType == 0) {
            viewHolder = SendActivity.getRvAiContent(task.activity).findViewHolderForAdapterPosition(task.position);
        } else {
            viewHolder = SendActivity.getRvAiContentReply(task.activity).findViewHolderForAdapterPosition(task.position);
        }
        EditText editText = null;
        if (viewHolder != null) {
            editText = viewHolder.itemView.findViewById(R.id.et_ai_result);
        }
        String finalKey = "";
        if (task.listType == 0) {
            // Step 0 on the write list takes the subject picked in the activity; a blank subject
            // or the ai_email_unlimited_subject text means the keyword is used alone.
            if (task.step == 0) {
                if (!TextUtils.isEmpty(SendActivity.getSelectSub(task.activity)) && !FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(SendActivity.getSelectSub(task.activity))) {
                    if (LanguageUtil.isEnglish(task.activity)) {
                        // English puts the subject first and the suffix string after it; otherwise
                        // the subject sits between the start and end strings, so subject S and
                        // keyword K give subject_d_start + S + subject_d_end + K.
                        finalKey = SendActivity.getSelectSub(task.activity) + FolderUtils.getStringById(R.string.ai_email_subject_d_en_end) + task.keyword;
                    } else {
                        finalKey = FolderUtils.getStringById(R.string.ai_email_subject_d_start) + SendActivity.getSelectSub(task.activity) + FolderUtils.getStringById(R.string.ai_email_subject_d_end) + task.keyword;
                    }
                } else {
                    finalKey = task.keyword;
                }
            } else {
                // Steps 4 and 5 read the subject from the bean instead of the activity, with the
                // same rules as step 0; other steps send the keyword alone.
                if (task.step == 4 || task.step == 5) {
                    String subject = task.bean.getSubject();
                    if (!TextUtils.isEmpty(subject) && !FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(subject)) {
                        if (LanguageUtil.isEnglish(task.activity)) {
                            finalKey = subject + FolderUtils.getStringById(R.string.ai_email_subject_d_en_end) + task.keyword;//英文的主题在后面
                        } else {
                            finalKey = FolderUtils.getStringById(R.string.ai_email_subject_d_start) + subject + FolderUtils.getStringById(R.string.ai_email_subject_d_end) + task.keyword;
                        }
                    } else {
                        finalKey = task.keyword;
                    }
                } else {
                    finalKey = task.keyword;
                }
            }
        } else {
            //把key设置好
            if (task.step > 3) {
                String subject = task.bean.getSubject();
                if (!TextUtils.isEmpty(subject)) {
                    // Each part ends with a full-width semicolon so that the next part can follow
                    // directly.
                    finalKey = FolderUtils.getStringById(R.string.ai_reply_email_sub) + subject + "；";
                }
            } else {
                if (!TextUtils.isEmpty(SendActivity.getSelectSub(task.activity))) {
                    finalKey = FolderUtils.getStringById(R.string.ai_reply_email_sub) + SendActivity.getSelectSub(task.activity) + "；";
                }
            }
            // Any non-zero mail type adds the draft's original text, with HTML stripped, when a
            // draft exists and its text is not blank.
            if (SendActivity.getMailType(task.activity) != 0) {
                if (SendActivity.getDraft(task.activity) != null) {
                    String originalText = SendActivity.getDraft(task.activity).getOriginalText();
                    if (!TextUtils.isEmpty(originalText)) {
                        originalText = HtmlTextHelper.stripHtml(originalText);
                        finalKey = finalKey + FolderUtils.getStringById(R.string.ai_reply_email_content) + originalText + "；";
                    }
                }
            }
            // The keyword part ends with a full-width full stop; a blank keyword adds nothing.
            if (!TextUtils.isEmpty(task.keyword)) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_reply_email_content_key) + task.keyword + "。";
            }
            // Types 1 and 2 each get their own closing string; other types get none. For subject
            // S, type 1, draft text T and keyword K the result is ai_reply_email_sub + S + "；" +
            // ai_reply_email_content + T + "；" + ai_reply_email_content_key + K + "。" +
            // ai_reply_email_content_end.
            if (SendActivity.getMailType(task.activity) == 1) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_reply_email_content_end);
            } else if (SendActivity.getMailType(task.activity) == 2) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_transmit_email_content_end);
            }
        }
        // For steps 4 and 5, on either list, each option in the bean that equals one of the known
        // labels appends its phrase, in the order polish, length, tone, language; an option that
        // matches no label adds nothing.
        if (task.step == 5 || task.step == 4) {
            if (FolderUtils.getStringById(R.string.ai_email_writing_polished).equals(task.bean.getWritingPolished())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_po_d);
            }
            if (FolderUtils.getStringById(R.string.ai_email_short).equals(task.bean.getLengthType())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_length_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_intermediate).equals(task.bean.getLengthType())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_length_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_long).equals(task.bean.getLengthType())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_length_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_longer).equals(task.bean.getLengthType())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_length_d_four);
            }
            if (FolderUtils.getStringById(R.string.ai_email_profession).equals(task.bean.getTone())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_tone_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_formal).equals(task.bean.getTone())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_tone_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_amicable).equals(task.bean.getTone())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_tone_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_respect).equals(task.bean.getTone())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_tone_d_four);
            }
            //改换语种
            if (FolderUtils.getStringById(R.string.ai_email_chinese).equals(task.bean.getLanguageType())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_language_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_english).equals(task.bean.getLanguageType())) {
                finalKey = finalKey + FolderUtils.getStringById(R.string.ai_email_op_language_d_two);
            }
        }
        // The prompt is stored on the entry at task.position, which must exist in the list; the
        // history built next reads these stored prompts, this one included.
        if (task.listType == 0) {
            SendActivity.getChatList(task.activity).get(task.position).setRealKeyword(finalKey);
        } else {
            SendActivity.getReplyChatList(task.activity).get(task.position).setRealKeyword(finalKey);
        }
        List<HistoryBean> messages = new ArrayList<>();
        // Below step 4 the whole list is sent in order. On the write list each entry gives a user
        // turn and, when it has a result, an assistant turn; the reply list sends user turns only.
        if (task.step < 4) {
            if (task.listType == 0) {
                for (int i = 0; i < SendActivity.getChatList(task.activity).size(); i++) {
                    AIChatListBean bean = SendActivity.getChatList(task.activity).get(i);
                    HistoryBean userMessage = new HistoryBean();
                    userMessage.setRole("user");
                    userMessage.setContent(bean.getRealKeyword());
                    messages.add(userMessage);

                    if (!TextUtils.isEmpty(bean.getResultContent())) {
                        HistoryBean assistantMessage = new HistoryBean();
                        assistantMessage.setRole("assistant");
                        assistantMessage.setContent(bean.getResultContent());
                        messages.add(assistantMessage);
                    }
                }
            } else {
                for (int i = 0; i < SendActivity.getReplyChatList(task.activity).size(); i++) {
                    AIChatListBean bean = SendActivity.getReplyChatList(task.activity).get(i);
                    HistoryBean userMessage = new HistoryBean();
                    userMessage.setRole("user");
                    userMessage.setContent(bean.getRealKeyword());
                    messages.add(userMessage);
                }
            }

        } else {
            // Step 4 and above send only this entry's prompt, so earlier turns give no context.
            if (task.listType == 0) {
                AIChatListBean bean = SendActivity.getChatList(task.activity).get(task.position);
                HistoryBean userMessage = new HistoryBean();
                userMessage.setRole("user");
                userMessage.setContent(bean.getRealKeyword());
                messages.add(userMessage);
            } else {
                AIChatListBean bean = SendActivity.getReplyChatList(task.activity).get(task.position);
                HistoryBean userMessage = new HistoryBean();
                userMessage.setRole("user");
                userMessage.setContent(bean.getRealKeyword());
                messages.add(userMessage);
            }
        }
        // Each request gets a new builder and counter, so chunks from this answer build only this
        // answer's text.
        StringBuilder builder = new StringBuilder();
        final int[] loadCount = {0};
        final EditText finalEditText = editText;
        CodeLogin.getAIAnswerContentOLLAMA(messages, new AiAnswerCallback(this, builder, loadCount, finalEditText));
    }
}
