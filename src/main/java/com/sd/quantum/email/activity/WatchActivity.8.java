package com.sd.quantum.email.activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.EmailOptimizeAdapter;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.UpdateGroupMembersBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalAISelectSub;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalQuickMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.QuickMsgUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.BaseDialog;
import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeColorUtil;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.ScreenUtil;
import unnamed.AiInstructionDialog;
import unnamed.ToastUtil;

/**
 * 邮件详情
 */
public class WatchActivity extends BaseActivity {

    private ArrayList<UpdateGroupMembersBean> groupMemberReadStatusList;

    private TextView tv_email_revocation_msg;

    private LinearLayout ll_revocation_msg;

    private LocalMsg localMsg;
    private List<LocalTo> sendList;

    /**
     * The number of recipients in sendList that matched a read-status entry.
     */
    private int haveReadNum = 0;

    /**
     * Recomputes haveReadNum from zero on every call. Recipients are only ever marked read here,
     * never set back to unread, so a recipient missing from the status list keeps whatever status
     * it already had. If either list is null or empty, the count stays 0.
     */
    private void setReadStatusData() {

        haveReadNum = 0;
        if (groupMemberReadStatusList != null && groupMemberReadStatusList.size() > 0) {

            if (sendList != null && sendList.size() > 0) {
                for (int i = 0; i < sendList.size(); i++) {
                    LocalTo localTo = sendList.get(i);

                    for (int j = 0; j < groupMemberReadStatusList.size(); j++) {
                        UpdateGroupMembersBean updateGroupMembersBean = groupMemberReadStatusList.get(j);
                        // A recipient matches a status entry when its address equals the entry's
                        // app account, ignoring case.
                        if (localTo.getAddress().compareToIgnoreCase(updateGroupMembersBean.getAppAccount()) == 0) {
                            localTo.setReadStatus(1);
                            localTo.setReadTime(updateGroupMembersBean.getApplyTime());
                            haveReadNum++;
                            // Stop at the first match so each recipient is counted once, even if
                            // the status list holds duplicates. The read time comes from the first
                            // matching entry.
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * 显示撤回信息
     */
    private void setRevocationUserInfo(String content) {
        ll_revocation_msg.setVisibility(View.VISIBLE);
        // The withdrawn label and the content are joined with no separator.
        tv_email_revocation_msg.setText(getResources().getString(R.string.watch_withdrawn_key) + content);
    }


    /**
     * Holds the most recently opened quick list dialog; each open replaces it.
     */
    public BaseDialog progressDialog;
    public ImageView bannerImage;

    /**
     * Only read by setUpEncryptUI. Changing it does not retint the banner until that method runs
     * again.
     */
    public boolean encryptEnabled;

    /**
     * Does nothing until the quick list dialog has set bannerImage. The tint is the theme color
     * when encryption is on and opaque grey 0xFF666666 otherwise. Call this again after changing
     * encryptEnabled.
     */
    private void setUpEncryptUI() {
        if (bannerImage != null) {
            if (encryptEnabled) {
                bannerImage.setColorFilter(ThemeColorUtil.getThemeColor(this));
            } else {
                bannerImage.setColorFilter(0xFF666666);
            }
        }
    }

    /**
     * Shared by the four icons in the quick list dialog. If it is still null when the list opens,
     * those icons get no click handler.
     */
    public View.OnClickListener dialogClickListener;

    /**
     * Builds a new dialog and a new item list on every call, replacing progressDialog and
     * bannerImage each time. localMsg must already be set, because the sender nickname is read
     * from it.
     */
    private void shouQuickList() {

        LinearLayout contentView = (LinearLayout) View.inflate(this, R.layout.quick_list_dialog, null);

        TextView tv_to_name = (TextView) contentView.findViewById(R.id.tv_to_name);

        ImageView iv_send_edit_quick_word = (ImageView) contentView.findViewById(R.id.iv_send_edit_quick_word);
        ImageView iv_quick_word_setting = (ImageView) contentView.findViewById(R.id.iv_quick_word_setting);
        ImageView iv_close_quick_dialog = (ImageView) contentView.findViewById(R.id.iv_close_quick_dialog);
        // bannerImage has to be assigned before setUpEncryptUI below; otherwise the tint is
        // skipped.
        bannerImage = (ImageView) contentView.findViewById(R.id.iv_msg_quick_encrypt);

        iv_send_edit_quick_word.setOnClickListener(dialogClickListener);
        iv_quick_word_setting.setOnClickListener(dialogClickListener);
        iv_close_quick_dialog.setOnClickListener(dialogClickListener);
        bannerImage.setOnClickListener(dialogClickListener);
        setUpEncryptUI();

        LinearLayout ll_quick_v_wrapper = (LinearLayout) contentView.findViewById(R.id.ll_quick_v_wrapper);

        progressDialog = new BaseDialog(this);
        // Whenever this dialog closes, whether by an item, an icon or an outside tap, the quick
        // button is shown again if it exists.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != getQuickButtonView(WatchActivity.this)) {
                    getQuickButtonView(WatchActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        // The width is four fifths of the screen, divided before multiplying, so it truncates. For
        // example, 1080 gives 864 and 1079 gives 215 * 4 = 860.
        progressDialog.withContentView(contentView)
                .withLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(this) / 5 * 4,
                        ViewGroup.LayoutParams.WRAP_CONTENT)).withDimAmount(0.5f).withGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL).withAnimIn(BaseDialog.AnimInType.LEFT).withOutsideCancel(true)
                .show();

        tv_to_name.setText(localMsg.getSenderNickname());
        // The returned list is iterated directly. If it is empty, the dialog opens with no answer
        // items.
        List<LocalQuickMsg> localQuickMsgs = QuickMsgUtil.listQuickMessages();

        for (int i = 0; i < localQuickMsgs.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_quick_answer, null);
            final TextView tv_quick_content = view.findViewById(R.id.tv_quick_content);
            LocalQuickMsg item = localQuickMsgs.get(i);
            // English text is used only when the app is in English and the entry's type is "1".
            // All other entries show msg.
            if (LanguageUtil.isEnglish(this) && "1".equals(item.getMsgType())) {
                tv_quick_content.setText(item.getMsgEn());
            } else {
                tv_quick_content.setText(item.getMsg());
            }

            tv_quick_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read from the view, so the language variant on screen is what
                    // gets answered. Dismissing first runs the dismiss listener, which restores
                    // the quick button before the answer is invoked.
                    String content = tv_quick_content.getText().toString();
                    progressDialog.dismiss();
                    invokeAnswerQuickly(WatchActivity.this, content);
                }
            });

            ll_quick_v_wrapper.addView(view);
        }

    }

    private BottomSheetDialog aiAssistantDialog;

    /**
     * The dialog is built once, on the first call, and then reused. The language-dependent logo is
     * therefore chosen only at that first build. Later calls just show the dialog if it is not
     * already showing.
     */
    private void showAiAssistantDialog() {
        if (aiAssistantDialog == null) {
            aiAssistantDialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
            View contentView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.ai_assistant_bottom_dialog, null);
            ImageView closeAiDialog = contentView.findViewById(R.id.iv_close_ai);
            LinearLayout ll_write_email = contentView.findViewById(R.id.ll_write_email);
            LinearLayout ll_reply_email = contentView.findViewById(R.id.ll_reply_email);
            LinearLayout ll_summary_email = contentView.findViewById(R.id.ll_summary_email);
            LinearLayout ll_summary_today_unread_email = contentView.findViewById(R.id.ll_summary_today_unread_email);
            ImageView iv_ai_assistant = contentView.findViewById(R.id.iv_ai_assistant);
            if (LanguageUtil.isEnglish(WatchActivity.this)) {
                iv_ai_assistant.setImageDrawable(getResources().getDrawable(R.drawable.ai_assistant_en, null));
            } else {
                iv_ai_assistant.setImageDrawable(getResources().getDrawable(R.drawable.ai_logo_text, null));
            }

            closeAiDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAiAssistantDialog(WatchActivity.this).dismiss();
                }
            });

            ll_write_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerShowAiWriteEmailDialog(WatchActivity.this);
                }
            });

            ll_reply_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Command mail must pass isCommandMailSuccess. Otherwise, mail with a group
                    // key id must have its text decoded. Any other mail goes straight to the
                    // consent check.
                    if (isCommandMail(WatchActivity.this)) {
                        if (!isCommandMailSuccess(WatchActivity.this)) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.watch_password_email_tip_two));
                            return;
                        }
                    } else if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                        if (!getLocalMsg(WatchActivity.this).isText_decoded()) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.ai_reply_tip_one));
                            return;
                        }
                    }
                    // Consent is stored per feature. Allowing saves the flag before the reply
                    // dialog opens, so the prompt does not appear again. Cancel stores nothing,
                    // and the prompt returns next time.
                    if (SharePreferenceUtil.isAllowUseAiReplay(WatchActivity.this)) {
                        invokeShowAiReplyEmailDialog(WatchActivity.this);
                    } else {
                        AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.show();
                        dialog.setTitle("AI " + getResources().getString(R.string.edit_mail_reply_to_email) + getResources().getString(R.string.ai_instructions));
                        dialog.setContent(getResources().getString(R.string.ai_instructions_content));
                        dialog.setNegativeText(getResources().getString(R.string.search_cancel));
                        dialog.setPositiveText(getResources().getString(R.string.ai_allow));
                        dialog.setPositiveTextColor(getColor(R.color.sure_color));
                        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                SharePreferenceUtil.setAllowUseAiReplay(WatchActivity.this, true);
                                invokeShowAiReplyEmailDialog(WatchActivity.this);
                            }
                        });
                        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            ll_summary_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCommandMail(WatchActivity.this)) {
                        if (!isCommandMailSuccess(WatchActivity.this)) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.watch_password_email_tip_six));
                            return;
                        }
                    } else if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                        if (!getLocalMsg(WatchActivity.this).isText_decoded()) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.ai_summer_tip_one));
                            return;
                        }
                    }
                    // Summary uses its own consent flag, separate from reply and translation, and
                    // passes 0 to showAiSumEmailDialog.
                    if (SharePreferenceUtil.isAllowUseAiSum(WatchActivity.this)) {
                        showAiSumEmailDialog(0);
                    } else {
                        AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.show();
                        dialog.setTitle("AI " + getResources().getString(R.string.ai_summary_email) + getResources().getString(R.string.ai_instructions));
                        dialog.setContent(getResources().getString(R.string.ai_instructions_content));
                        dialog.setNegativeText(getResources().getString(R.string.search_cancel));
                        dialog.setPositiveText(getResources().getString(R.string.ai_allow));
                        dialog.setPositiveTextColor(getColor(R.color.sure_color));
                        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                SharePreferenceUtil.setAllowUseAiSum(WatchActivity.this, true);
                                showAiSumEmailDialog(0);
                            }
                        });
                        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });

                    }
                }
            });

            // This row checks the translation consent flag, shows the translate texts and passes 1
            // to showAiSumEmailDialog.
            ll_summary_today_unread_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCommandMail(WatchActivity.this)) {
                        if (!isCommandMailSuccess(WatchActivity.this)) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.watch_password_email_tip_seven));
                            return;
                        }
                    } else if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                        if (!getLocalMsg(WatchActivity.this).isText_decoded()) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.ai_translate_tip_one));
                            return;
                        }
                    }
                    if (SharePreferenceUtil.isAllowUseAiTranslation(WatchActivity.this)) {
                        showAiSumEmailDialog(1);
                    } else {
                        AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.show();
                        dialog.setTitle("AI " + getResources().getString(R.string.ai_translate_email) + getResources().getString(R.string.ai_instructions));
                        dialog.setContent(getResources().getString(R.string.ai_instructions_content));
                        dialog.setNegativeText(getResources().getString(R.string.search_cancel));
                        dialog.setPositiveText(getResources().getString(R.string.ai_allow));
                        dialog.setPositiveTextColor(getColor(R.color.sure_color));
                        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                SharePreferenceUtil.setAllowUseAiTranslation(WatchActivity.this, true);
                                showAiSumEmailDialog(1);
                            }
                        });
                        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            aiAssistantDialog.setContentView(contentView);
        }
        if (aiAssistantDialog != null && !aiAssistantDialog.isShowing()) {
            aiAssistantDialog.show();
        }

    }

    /**
     * Builds a new bottom sheet on each call with four option rows. Each row is read from bean
     * when built and written back to bean on click.
     */
    private void showAiOptimizedPolishingDialog(AIChatListBean bean, int pos, int type) {
        BottomSheetDialog dialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
        View contentView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.ai_email_optimized_polishing_bottom_dialog, null);
        TextView tv_optimized_cancel = contentView.findViewById(R.id.tv_optimized_cancel);
        TextView tv_regenerate = contentView.findViewById(R.id.tv_regenerate);
        RecyclerView rv_writing_polished = contentView.findViewById(R.id.rv_writing_polished);
        rv_writing_polished.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView rv_adjust_length = contentView.findViewById(R.id.rv_adjust_length);
        rv_adjust_length.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView rv_change_tone = contentView.findViewById(R.id.rv_change_tone);
        rv_change_tone.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView rv_switch_language = contentView.findViewById(R.id.rv_switch_language);
        rv_switch_language.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        List<LocalAISelectSub> writingPolishedList = new ArrayList<>();
        LocalAISelectSub select = new LocalAISelectSub();
        select.setSubject(FolderUtils.getStringById(R.string.ai_email_writing_polished));
        select.setType(0);
        if (TextUtils.isEmpty(bean.getWritingPolished())) {
            select.setSelect(false);
        } else {
            select.setSelect(true);
        }
        writingPolishedList.add(select);
        EmailOptimizeAdapter writingPolishedAdapter = new EmailOptimizeAdapter(WatchActivity.this, writingPolishedList);
        rv_writing_polished.setAdapter(writingPolishedAdapter);
        // Clicks in every row write straight into bean, so closing with cancel does not undo them.
        // The bean passed in keeps the changes.
        writingPolishedAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                if (writingPolishedList != null && writingPolishedList.size() > 0) {
                    if (index < writingPolishedList.size()) {
                        if (selectSub.isSelect()) {
                            bean.setWritingPolished("");
                        } else {
                            bean.setWritingPolished(FolderUtils.getStringById(R.string.ai_email_writing_polished));
                        }

                        writingPolishedList.get(index).setSelect(!selectSub.isSelect());
                        writingPolishedAdapter.setData(writingPolishedList);
                    }
                }
            }
        });

        // Five length chips, each with type equal to its index. Index 0, "auto", starts selected.
        List<LocalAISelectSub> adjustLengthList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub subSelect = new LocalAISelectSub();
            subSelect.setSelect(false);
            subSelect.setType(i);
            if (i == 0) {
                subSelect.setSelect(true);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_short));
            } else if (i == 2) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_intermediate));
            } else if (i == 3) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_long));
            } else {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_longer));
            }
            adjustLengthList.add(subSelect);
        }

        // Matching uses the current localized label text, so a stored length only reselects a chip
        // if it equals that string exactly. An empty value or the "auto" label keeps the default.
        // A value that matches no label leaves all five chips unselected.
        if (!TextUtils.isEmpty(bean.getLengthType()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getLengthType())) {
            for (int i = 0; i < adjustLengthList.size(); i++) {
                LocalAISelectSub subSelect = adjustLengthList.get(i);
                if (subSelect.getSubject().equals(bean.getLengthType())) {
                    subSelect.setSelect(true);
                } else {
                    subSelect.setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter adjustLengthAdapter = new EmailOptimizeAdapter(WatchActivity.this, adjustLengthList);
        rv_adjust_length.setAdapter(adjustLengthAdapter);
        adjustLengthAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                if (adjustLengthList != null && adjustLengthList.size() > 0) {
                    if (index < adjustLengthList.size()) {
                        // Exactly one chip stays selected. The bean gets the clicked chip's label
                        // text, not its index or type.
                        for (int i = 0; i < adjustLengthList.size(); i++) {
                            if (index == i) {
                                adjustLengthList.get(i).setSelect(true);
                            } else {
                                adjustLengthList.get(i).setSelect(false);
                            }
                        }
                        bean.setLengthType(selectSub.getSubject());
                        adjustLengthAdapter.setData(adjustLengthList);
                    }
                }
            }
        });

        // Five tone chips laid out the same way as length, with "auto" at index 0 selected first.
        List<LocalAISelectSub> changeToneList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub subSelect = new LocalAISelectSub();
            subSelect.setSelect(false);
            subSelect.setType(i);
            if (i == 0) {
                subSelect.setSelect(true);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_profession));
            } else if (i == 2) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_formal));
            } else if (i == 3) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_amicable));
            } else {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_respect));
            }
            changeToneList.add(subSelect);
        }

        // Same rule as for length: the stored tone must equal a label's text exactly. Empty or
        // "auto" keeps the default, and an unmatched value clears every chip.
        if (!TextUtils.isEmpty(bean.getTone()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getTone())) {
            for (int i = 0; i < changeToneList.size(); i++) {
                LocalAISelectSub subSelect = changeToneList.get(i);
                if (subSelect.getSubject().equals(bean.getTone())) {
                    subSelect.setSelect(true);
                } else {
                    subSelect.setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter toneAdapter = new EmailOptimizeAdapter(WatchActivity.this, changeToneList);
        rv_change_tone.setAdapter(toneAdapter);
        toneAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                if (changeToneList != null && changeToneList.size() > 0) {
                    if (index < changeToneList.size()) {
                        for (int i = 0; i < changeToneList.size(); i++) {
                            if (index == i) {
                                changeToneList.get(i).setSelect(true);
                            } else {
                                changeToneList.get(i).setSelect(false);
                            }
                        }
                        bean.setTone(selectSub.getSubject());
                        toneAdapter.setData(changeToneList);
                    }
                }
            }
        });

        // Two language chips; Chinese is selected by default.
        List<LocalAISelectSub> languageList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LocalAISelectSub subSelect = new LocalAISelectSub();
            subSelect.setType(i);
            if (i == 0) {
                subSelect.setSelect(true);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_chinese));
            } else {
                subSelect.setSelect(false);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_english));
            }
            languageList.add(subSelect);
        }

        // Unlike length and tone, any non-empty language value runs this loop. An unmatched value
        // therefore clears both chips, including the Chinese default.
        if (!TextUtils.isEmpty(bean.getLanguageType())) {
            for (int i = 0; i < languageList.size(); i++) {
                LocalAISelectSub subSelect = languageList.get(i);
                if (subSelect.getSubject().equals(bean.getLanguageType())) {
                    subSelect.setSelect(true);
                } else {
                    subSelect.setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter switchLanguageAdapter = new EmailOptimizeAdapter(WatchActivity.this, languageList);
        rv_switch_language.setAdapter(switchLanguageAdapter);
        switchLanguageAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                if (languageList != null && languageList.size() > 0) {
                    if (index < languageList.size()) {
                        for (int i = 0; i < languageList.size(); i++) {
                            if (index == i) {
                                languageList.get(i).setSelect(true);
                            } else {
                                languageList.get(i).setSelect(false);
                            }
                        }
                        bean.setLanguageType(selectSub.getSubject());
                        switchLanguageAdapter.setData(languageList);
                    }
                }
            }
        });

        tv_optimized_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_regenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 resets the summary status before sending a summary request. Every other
                // type sends a request carrying pos. The dialog closes after the request is
                // started.
                if (type == 2) {
                    invokeRefreshSumStatus(WatchActivity.this, 0);
                    invokeSendSumRequest(WatchActivity.this, type, 0, bean);
                } else {
                    invokeSendRequest(WatchActivity.this, type, 5, bean, pos);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // Outside taps are ignored, so the sheet closes through the cancel or regenerate buttons
        // or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
