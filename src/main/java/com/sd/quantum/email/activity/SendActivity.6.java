package com.sd.quantum.email.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.adapter.EmailOptimizeAdapter;
import com.sd.quantum.email.adapter.KeyTypeAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.model.TypeItem;
import com.sd.quantum.email.table.LocalAISelectSub;
import com.sd.quantum.email.widget.TagsEditText;
import java.util.ArrayList;
import java.util.List;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.AiInstructionDialog;
import unnamed.ToastUtil;

public class SendActivity extends BaseActivity{

    /**
     * Defaults: burn after reading off, encrypted sending on, forwarding allowed, scheduled
     * sending off.
     */
    private boolean readFired = false, sendEncrypted = true, forwardEnabled = true, scheduleSend = false;

    private RelativeLayout rl_encrypt_bt;
    private List<TypeItem> keyTypeList;
    private KeyTypeAdapter keyTypeAdapter;
    private TextView richItalic, send;

    private BottomSheetDialog aiReplyEmailDialog;
    private RecyclerView rv_ai_content_reply;
    private EditText et_ai_reply_keyword;
    private EditText et_ai_reply_email_sub;
    private TextView tv_ai_reply_send;
    private TextView tv_ai_reply_stop_generation;

    private ImageView   ivSchedule, encrypted, fired, ivForward, richLinePoint, richLineNumber;
    private EditText etSubject;


    /**
     * This is replaced by a new list each time the reply dialog opens.
     */
    private List<AIChatListBean> replyChatList = new ArrayList<>();
    private AiReplyEmailContentAdapter aiReplyAdapter;
    /**
     * This holds the trimmed subject copied when the reply dialog opens.
     */
    private String selectSub;
    /**
     * This only reflects readFired, so the caller must set the flag first. On means tinted with a
     * bordered background, off means black on white.
     */
    private void setFiredConfigUi(boolean isShowToast) {
        if (readFired) {
            fired.setColorFilter(primaryColor);
            fired.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10_grey_border));
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_select_burn), getResources().getString(R.string.edit_mail_select_burn_tip), R.drawable.ic_read_fired, true, false);
            }
        } else {
            fired.setBackgroundColor(Color.WHITE);
            fired.setColorFilter(Color.BLACK);
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_canceled_burn), getResources().getString(R.string.edit_mail_canceled_burn_tip), R.drawable.warning, true, false);
            }
        }
    }
    /**
     * @param isShowToast 弹窗提醒
     * @param isSendTag   对应发送的加密类型
     */
    private void setEncryptConfigUi(boolean isShowToast, int isSendTag) {
        // A tag of 0 shows the unencrypted icon and 1 the encrypted icon. Any other value falls
        // through to the command icon.
        if (isSendTag == 0) {
            encrypted.setImageResource(R.drawable.send_unen);

        } else if (isSendTag == 1) {
            encrypted.setImageResource(R.drawable.send_en);
        } else {
            encrypted.setImageResource(R.drawable.send_command);
        }
        encrypted.setColorFilter(primaryColor);
        // When encryption is hidden this forces plain sending and hides the button before the
        // branch below runs, so the send label always reads as plain send here. A later call
        // cannot turn encryption back on while the flag stays hidden.
        if (LanguageUtil.isEncryptionHidden()){
            sendEncrypted = false;
            rl_encrypt_bt.setVisibility(View.GONE);
        }
        if (sendEncrypted) {
            encrypted.setColorFilter(primaryColor);
            send.setText(getResources().getString(R.string.edit_mail_encrypted_send));
            if (isShowToast) {
                // When encrypted, the toast appears only for tag 1. Other tags change the icon and
                // label without a toast.
                if (isSendTag == 1) {
                    showToast(SendActivity.this, getResources().getString(R.string.edit_mail_enabled_encryption), getResources().getString(R.string.edit_mail_enabled_encryption_tip), R.drawable.ic_lock, true, false);
                }
            }

        } else {
            send.setText(getResources().getString(R.string.edit_mail_send));
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_selected_unencrypted), getResources().getString(R.string.edit_mail_selected_unencrypted_tip), R.drawable.warning, true, false);
            }
        }
    }
    /**
     * The highlight is inverted relative to the flag: the icon is tinted when forwarding is
     * disabled.
     */
    private void setForwardConfigUi(boolean isShowToast) {
        if (!forwardEnabled) {
            ivForward.setColorFilter(primaryColor);
            ivForward.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10_grey_border));

            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_select_disabled), getResources().getString(R.string.edit_mail_select_disabled_tip), R.drawable.ic_forbid_transmit, true, false);

            }
        } else {
            ivForward.setBackgroundColor(Color.WHITE);
            ivForward.setColorFilter(Color.BLACK);
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_select_allow_forwarding), getResources().getString(R.string.edit_mail_select_allow_forwarding_tip), R.drawable.warning, true, false);
            }
        }
    }

    /**
     * These flags are static, so every instance shares them and they last as long as the process.
     * All start as false.
     */
    public static class EditorStateFlags {
        public static boolean boldOn;
        public static boolean alignCenterOn;
        public static boolean editorFocused;
        public static boolean italicOn;
        public static boolean linePointOn;
        public static boolean lineNumberOn;
        public static boolean editorActive;
    }
    /**
     * Exactly one type is selected when index is in range. An out-of-range index such as -1
     * deselects every type. The same list instance is handed back to the adapter.
     */
    private void setMailTypeData(int index) {
        for (int i = 0; i < keyTypeList.size(); i++) {
            if (i == index) {
                keyTypeList.get(i).setSelected(true);
            } else {
                keyTypeList.get(i).setSelected(false);
            }
        }
        keyTypeAdapter.setTypes(keyTypeList);
    }
    /**
     * isShowToast is ignored here, and a change in scheduling never shows a toast.
     */
    private void setScheduleConfigUi(boolean isShowToast) {
        if (scheduleSend) {
            ivSchedule.setColorFilter(primaryColor);
            ivSchedule.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10_grey));
        } else {
            ivSchedule.setBackgroundColor(Color.WHITE);
            ivSchedule.setColorFilter(Color.BLACK);
        }
    }
    /**
     * 设置StateTag数据
     */
    private void setTags(TagsEditText tagsView, List<ContactItem> list) {
        // A null view is ignored. The list itself must not be null, because iterating it would
        // throw.
        if (tagsView == null)
            return;

        // Existing tags come first and new ones are appended in order. Duplicates are detected
        // with ContactItem equality, so an equal contact is added only once.
        List<ContactItem> tags = new ArrayList<>();

        //把已有的标签添加到列表
        List<ContactItem> oldTags = tagsView.getTags();
        if (oldTags != null && oldTags.size() > 0) {
            for (ContactItem tag : oldTags) {
                tags.add(tag);
            }
        }

        //如果新标签没有在列表中，就把新标签添加到列表
        for (ContactItem tag : list) {
            if (tags.contains(tag))
                continue;
            tags.add(tag);
        }

        //设置所有标签
        tagsView.setTags(tags);
        // This allows the tag view to grow to 1000 lines, so long recipient lists wrap instead of
        // being clipped.
        tagsView.setMaxLines(1000);
    }
    /**
     * Each choice is written straight into bean as it is clicked. Pressing cancel does not undo
     * anything already chosen.
     */
    private void showAiOptimizedPolishingDialog(AIChatListBean bean, int position, int sendType) {
        BottomSheetDialog optimizedPolishingDialog = new BottomSheetDialog(SendActivity.this, R.style.BottomSheetDialog);
        @SuppressLint("InflateParams") View aiOptimizedPolishingView = LayoutInflater.from(SendActivity.this).inflate(R.layout.ai_email_optimized_polishing_bottom_dialog, null);
        TextView ivCancelOptimized = aiOptimizedPolishingView.findViewById(R.id.tv_optimized_cancel);
        TextView tvRegenerate = aiOptimizedPolishingView.findViewById(R.id.tv_regenerate);

        RecyclerView rvWritingPolished = aiOptimizedPolishingView.findViewById(R.id.rv_writing_polished);
        rvWritingPolished.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        RecyclerView rvAdjustLength = aiOptimizedPolishingView.findViewById(R.id.rv_adjust_length);
        rvAdjustLength.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        RecyclerView rvChangeTone = aiOptimizedPolishingView.findViewById(R.id.rv_change_tone);
        rvChangeTone.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        RecyclerView rvSwitchLanguage = aiOptimizedPolishingView.findViewById(R.id.rv_switch_language);
        rvSwitchLanguage.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        // 写作润色
        List<LocalAISelectSub> writingPolishedList = new ArrayList<>();
        LocalAISelectSub optItem1 = new LocalAISelectSub();
        optItem1.setSubject(FolderUtils.getStringById(R.string.ai_email_writing_polished));
        optItem1.setType(0);
        // Writing polish is on exactly when the bean holds a non-empty value.
        if (TextUtils.isEmpty(bean.getWritingPolished())) {
            optItem1.setSelect(false);
        } else {
            optItem1.setSelect(true);
        }
        writingPolishedList.add(optItem1);

        EmailOptimizeAdapter writingPolishedAdapter = new EmailOptimizeAdapter(SendActivity.this, writingPolishedList);
        rvWritingPolished.setAdapter(writingPolishedAdapter);
        writingPolishedAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (writingPolishedList != null && writingPolishedList.size() > 0) {
                    if (clickPosition < writingPolishedList.size()) {
                        // The bean is updated from the state before the toggle. Off stores an
                        // empty string and on stores the localized label, which the check above
                        // reads back.
                        if (optItem.isSelect()) {
                            bean.setWritingPolished("");
                        } else {
                            bean.setWritingPolished(FolderUtils.getStringById(R.string.ai_email_writing_polished));
                        }
                        writingPolishedList.get(clickPosition).setSelect(!optItem.isSelect());
                        writingPolishedAdapter.setData(writingPolishedList);
                    }
                }
            }
        });

        // 调整长度
        List<LocalAISelectSub> adjustLengthList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub ls = new LocalAISelectSub();
            ls.setSelect(false);
            ls.setType(i);
            if (i == 0) {
                ls.setSelect(true);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_short));
            } else if (i == 2) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_intermediate));
            } else if (i == 3) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_long));
            } else {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_longer));
            }
            adjustLengthList.add(ls);
        }
        // Index 0 ("auto") is selected by default, so the stored length is matched only when it is
        // set and not auto. Values are compared as localized strings. A stored value that matches
        // no item leaves every item deselected.
        if (!TextUtils.isEmpty(bean.getLengthType()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getLengthType())) {
            for (int i = 0; i < adjustLengthList.size(); i++) {
                if (adjustLengthList.get(i).getSubject().equals(bean.getLengthType())) {
                    adjustLengthList.get(i).setSelect(true);
                } else {
                    adjustLengthList.get(i).setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter adjustLengthAdapter = new EmailOptimizeAdapter(SendActivity.this, adjustLengthList);
        rvAdjustLength.setAdapter(adjustLengthAdapter);
        adjustLengthAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (adjustLengthList != null && adjustLengthList.size() > 0) {
                    if (clickPosition < adjustLengthList.size()) {
                        // Exactly one item ends up selected. The bean stores the clicked item's
                        // localized subject, which is what the matching above compares against.
                        for (int i = 0; i < adjustLengthList.size(); i++) {
                            if (clickPosition == i) {
                                adjustLengthList.get(i).setSelect(true);
                            } else {
                                adjustLengthList.get(i).setSelect(false);
                            }
                        }
                        bean.setLengthType(optItem.getSubject());
                        adjustLengthAdapter.setData(adjustLengthList);
                    }
                }
            }
        });

        // 修改语气
        List<LocalAISelectSub> changeToneList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub ls = new LocalAISelectSub();
            ls.setSelect(false);
            ls.setType(i);
            if (i == 0) {
                ls.setSelect(true);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_profession));
            } else if (i == 2) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_formal));
            } else if (i == 3) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_amicable));
            } else {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_respect));
            }
            changeToneList.add(ls);
        }
        // This uses the same matching as the length list. An unmatched stored tone clears every
        // selection.
        if (!TextUtils.isEmpty(bean.getTone()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getTone())) {
            for (int i = 0; i < changeToneList.size(); i++) {
                if (changeToneList.get(i).getSubject().equals(bean.getTone())) {
                    changeToneList.get(i).setSelect(true);
                } else {
                    changeToneList.get(i).setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter changeToneAdapter = new EmailOptimizeAdapter(SendActivity.this, changeToneList);
        rvChangeTone.setAdapter(changeToneAdapter);
        changeToneAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (changeToneList != null && changeToneList.size() > 0) {
                    if (clickPosition < changeToneList.size()) {
                        for (int i = 0; i < changeToneList.size(); i++) {
                            if (clickPosition == i) {
                                changeToneList.get(i).setSelect(true);
                            } else {
                                changeToneList.get(i).setSelect(false);
                            }
                        }
                        bean.setTone(optItem.getSubject());
                        changeToneAdapter.setData(changeToneList);
                    }
                }
            }
        });

        // 切换语言
        List<LocalAISelectSub> switchLanguageList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LocalAISelectSub ls = new LocalAISelectSub();
            ls.setType(i);
            if (i == 0) {
                ls.setSelect(true);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_chinese));
            } else {
                ls.setSelect(false);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_english));
            }
            switchLanguageList.add(ls);
        }
        // This has no auto check. Any stored language replaces the default Chinese selection, and
        // an unmatched value leaves neither option selected.
        if (!TextUtils.isEmpty(bean.getLanguageType())) {
            for (int i = 0; i < switchLanguageList.size(); i++) {
                if (switchLanguageList.get(i).getSubject().equals(bean.getLanguageType())) {
                    switchLanguageList.get(i).setSelect(true);
                } else {
                    switchLanguageList.get(i).setSelect(false);
                }
            }
        }
        EmailOptimizeAdapter switchLanguageAdapter = new EmailOptimizeAdapter(SendActivity.this, switchLanguageList);
        rvSwitchLanguage.setAdapter(switchLanguageAdapter);
        switchLanguageAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (switchLanguageList != null && switchLanguageList.size() > 0) {
                    if (clickPosition < switchLanguageList.size()) {
                        for (int i = 0; i < switchLanguageList.size(); i++) {
                            if (clickPosition == i) {
                                switchLanguageList.get(i).setSelect(true);
                            } else {
                                switchLanguageList.get(i).setSelect(false);
                            }
                        }
                        bean.setLanguageType(optItem.getSubject());
                        switchLanguageAdapter.setData(switchLanguageList);
                    }
                }
            }
        });

        ivCancelOptimized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optimizedPolishingDialog.dismiss();
            }
        });

        tvRegenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Regenerate sends with the caller's sendType and the bean carrying the choices
                // made here, then closes the dialog.
                invokeSendRequest(SendActivity.this, sendType, 5, bean, position);
                optimizedPolishingDialog.dismiss();
            }
        });


        optimizedPolishingDialog.setContentView(aiOptimizedPolishingView);
        // Only cancel and regenerate close this dialog.
        optimizedPolishingDialog.setCanceledOnTouchOutside(false);
        optimizedPolishingDialog.show();
    }

    private void showAiReplyEmailDialog() {
        aiReplyEmailDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        @SuppressLint("InflateParams") View aiDialogView = LayoutInflater.from(this).inflate(R.layout.ai_reply_email_dialog, null);
        ImageView iv_ai_write_back = aiDialogView.findViewById(R.id.iv_ai_write_back);
        ImageView iv_close_ai = aiDialogView.findViewById(R.id.iv_close_ai);

        tv_ai_reply_send = aiDialogView.findViewById(R.id.tv_ai_reply_send);
        ImageView iv_ai_new_message = aiDialogView.findViewById(R.id.iv_ai_new_message);

        tv_ai_reply_stop_generation = aiDialogView.findViewById(R.id.tv_ai_reply_stop_generation);
        ImageView iv_ai_maximize = aiDialogView.findViewById(R.id.iv_ai_maximize);

        et_ai_reply_keyword = aiDialogView.findViewById(R.id.et_ai_reply_keyword);
        et_ai_reply_email_sub = aiDialogView.findViewById(R.id.et_ai_reply_email_sub);

        ImageView iv_ai_reply = aiDialogView.findViewById(R.id.iv_ai_reply);

        rv_ai_content_reply = aiDialogView.findViewById(R.id.rv_ai_content_reply);

        if (LanguageUtil.isEnglish(this)) {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log_en, null));
        } else {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log, null));
        }

        // The subject is copied only when non-empty after trimming. An empty subject leaves the
        // dialog field and selectSub unchanged.
        if (etSubject != null) {
            selectSub = etSubject.getText().toString().trim();
            if (!TextUtils.isEmpty(selectSub)) {
                et_ai_reply_email_sub.setText(selectSub);
            }
        }
        // This watcher is added after the prefill above, so the prefilled subject is neither cut
        // to 100 characters nor passed to setSelectSub. The selectSub field is assigned directly
        // instead.
        et_ai_reply_email_sub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String eo = s.toString().trim();
                // The emptiness check uses the untrimmed text. A field holding only spaces still
                // calls setSelectSub with an empty string, while a fully cleared field never calls
                // it and leaves the last subject in place.
                if (!TextUtils.isEmpty(s)) {
                    int maxTextEioLength = 100;
                    // The limit is checked against the trimmed length, but the cut is made on the
                    // untrimmed Editable. For 105 trimmed characters, characters 100 to 105 are
                    // deleted.
                    if (eo.length() > maxTextEioLength) {
                        ToastUtil.show(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_three));
                        // Deleting inside afterTextChanged calls this watcher again. The second
                        // pass sees at most 100 characters, so it stops there.
                        s.delete(maxTextEioLength, eo.length());
                    }
                    // This passes the text after any cut, so the stored subject never exceeds the
                    // limit.
                    setSelectSub(SendActivity.this, s.toString().trim());
                }
            }
        });
        et_ai_reply_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String eo = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    // The keyword allows 200 characters and is only capped here. Nothing is stored
                    // when it changes.
                    int maxTextEioLength = 200;
                    if (eo.length() > maxTextEioLength) {
                        ToastUtil.show(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_four));
                        s.delete(maxTextEioLength, eo.length());
                    }
                }
            }
        });
        rv_ai_content_reply.setLayoutManager(new LinearLayoutManager(this));
        // Each opening replaces the list and the adapter, so replies from an earlier opening are
        // not kept.
        replyChatList = new ArrayList<>();
        aiReplyAdapter = new AiReplyEmailContentAdapter(this, replyChatList);
        aiReplyAdapter.setMode(1);
        rv_ai_content_reply.setAdapter(aiReplyAdapter);

        aiReplyAdapter.setApplyCallback(new AiReplyEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean chatBean, int position) {
                if (getEditor(SendActivity.this) != null) {
                    String innerHTML = getEditor(SendActivity.this).getHtml();
                    String preText = "</span><br><br><br><br><br><br>";
                    // The editor HTML is checked for this exact marker. When it is present the
                    // reply is applied at once; otherwise the user must confirm in the dialog
                    // first.
                    if (innerHTML.contains(preText)) {
                        invokeSetAiContent(SendActivity.this, content, chatBean, position);
                    } else {
                        AiInstructionDialog agTipsDialog = new AiInstructionDialog(SendActivity.this);
                        agTipsDialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                invokeSetAiContent(SendActivity.this, content, chatBean, position);
                                agTipsDialog.dismiss();
                            }
                        });

                        agTipsDialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                agTipsDialog.dismiss();
                            }
                        });

                        // The title and content are set after show(). Keep this order when
                        // changing the dialog.
                        agTipsDialog.show();
                        agTipsDialog.setTitle(getResources().getString(R.string.ai_apply_email_prompts));
                        agTipsDialog.setContent(getResources().getString(R.string.ai_apply_email_prompts_content));
                    }
                }
            }
        });

        aiReplyAdapter.setOptimizedCallback(new AiReplyEmailContentAdapter.OptimizedCallback() {
            @Override
            public void onOptimized(AIChatListBean chatBean, int position) {
                appendAiChatItem(SendActivity.this, chatBean, position, 1);
            }
        });
        aiReplyAdapter.setRegenerateCallback(new AiReplyEmailContentAdapter.RegenerateCallback() {
            @Override
            public void onRegenerate(AIChatListBean chatBean, int position) {
                invokeSendRequest(SendActivity.this, 1, 4, chatBean, position);
            }
        });
        aiReplyAdapter.setStopGenerationCallback(new AiReplyEmailContentAdapter.StopGenerationCallback() {
            @Override
            public void onStopGeneration(Boolean isStop) {
                // CodeLogin.stopInputStream is static, so this value applies to every instance
                // that reads it. This path passes the adapter's value through unchanged.
                CodeLogin.stopInputStream = isStop;
            }
        });
        iv_ai_new_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(SendActivity.this, 1);
            }
        });

        iv_ai_write_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(SendActivity.this, 0);
            }
        });

        iv_close_ai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(SendActivity.this, 0);
            }
        });

        tv_ai_reply_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new request passes no bean and a position of -100. Regenerate passes the
                // existing bean and its position instead.
                invokeSendRequest(SendActivity.this, 1, 0, null, -100);
            }
        });
        tv_ai_reply_stop_generation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sets the same static flag as the adapter's stop callback, but always to
                // true.
                CodeLogin.stopInputStream = true;
            }
        });
        iv_ai_maximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        aiReplyEmailDialog.setContentView(aiDialogView);
        // Only the back, close and new-message buttons close this sheet. Back and close pass 0 and
        // new-message passes 1.
        aiReplyEmailDialog.setCanceledOnTouchOutside(false);
        aiReplyEmailDialog.show();
    }

    /**
     * These setters only repaint from EditorStateFlags and never change the flags.
     */
    private void setItalicState() {
        if (EditorStateFlags.italicOn) {
            richItalic.setTextColor(primaryColor);
        } else {
            richItalic.setTextColor(Color.BLACK);
        }
    }

    private void setLinePointState() {
        if (EditorStateFlags.linePointOn) {
            richLinePoint.setColorFilter(primaryColor);
        } else {
            richLinePoint.setColorFilter(Color.BLACK);
        }
    }

    private void setLineNumberState() {
        if (EditorStateFlags.lineNumberOn) {
            richLineNumber.setColorFilter(primaryColor);
        } else {
            richLineNumber.setColorFilter(Color.BLACK);
        }
    }
}
