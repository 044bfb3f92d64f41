/*
 * Collects user feedback and mails it over SMTP. onIdlePrepare binds the contact and content
 * fields, wires the send and back buttons, and turns two phrases of the declaration text into
 * links. On send, the trimmed content must be non-empty. The content, name, time and device-info
 * lines are joined into the body of an unencrypted Draft addressed to every entry of the
 * feedback_address array. The draft is sent on a new thread while a progress dialog shows. Success
 * shows a confirmation and leaves the screen, and failure shows the error message.
 */
package com.sd.quantum.email.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ActivityLinkSpan;
import unnamed.DateUtil;
import unnamed.LanguageUtil;
import unnamed.LocalDataHelper;
import unnamed.UuidUtil;

public class SuggestionUploadActivity extends BaseActivity {

    private static String TAG = "CrashFeedbackActivity";

    private EditText etContactName;
    private EditText tvCrashContent;
    private TextView tvDeclare;

    /**
     * One listener shared by the back icon and the send button, told apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_feedback_back:
                    onBackPressed();
                    break;
                case R.id.tv_feedback_send:
                    sendFeedbackMsg();
                    break;
            }
        }
    };

    private void sendFeedbackMsg() {
        // The contact name may be empty; only the content is required.
        String contactName = etContactName.getText().toString().trim();
        String content = tvCrashContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage(this.getResources().getString(R.string.common_fill_content), true);
            return;
        }
        // Recipients come from a resource array, and the HashSet below drops duplicate entries.
        String[] toArray = this.getResources().getStringArray(R.array.feedback_address);
        List<String> data = new ArrayList<>();
        data.add(getResources().getString(R.string.setting_upload_feedback_content) + content);
        data.add(getResources().getString(R.string.setting_upload_user_name) + contactName);
        data.add(getResources().getString(R.string.setting_upload_time) + DateUtil.getCurrentTime());
        data.addAll(LanguageUtil.getDeviceInfo());
        String collect = LocalDataHelper.listToString(data);
        Draft draft = new Draft();
        // The subject is a localized prefix followed by the stored user account.
        draft.setSubject(this.getResources().getString(R.string.setting_upload_feedback_user_suggestion) + SharePreferenceUtil.getUserAccount(this));
        // A fresh uuid is generated for each send.
        draft.setxQuantumUUID(UuidUtil.generateUuid());
        draft.setText(collect);
        Set<String> recipients = new HashSet<>();
        /**
         * 发送到收件人
         */
        for (String toStr : toArray) {
            recipients.add(toStr);
        }
        draft.setTo(recipients);
        draft.setEncrypt(false);
        draft.setNickname(contactName);
        // An empty list is set rather than leaving the attachment list unset.
        draft.setAttachmentList(new ArrayList<>());

        showProgressDialog2(this, this.getResources().getString(R.string.setting_upload_feedback_content_submission), false, false);
        // The send runs off the UI thread, so leaving the screen on success is posted back with
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                EmailKit.useSMTPService(EmailApplication.getConfig()).send(draft, new EmailKit.GetSendCallback() {
                    @Override
                    public void onFailure(String errMsg) {
                        dismissProgressDialog(true);
                        // Only the exact message "Invalid Addresses" gets the localized
                        // address-format prefix; any other error is shown as it is.
                        if ("Invalid Addresses".equals(errMsg)) {
                            String info = SuggestionUploadActivity.this.getResources().getString(R.string.tips_mailbox_format_incorrect) + ": " + errMsg;
                            showMessage(info, true);
                        } else {
                            showMessage(errMsg, true);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog(true);
                        showMessage(SuggestionUploadActivity.this.getResources().getString(R.string.setting_upload_feedback_provided), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * 设置多个TextView 文本样式以及点击事件
     */
    private void setTextSpan(Context context, TextView tv1, String strFirst, String strSecond) {
        // Searches the view's current text with indexOf and links only the first occurrence of
        // each phrase: the first opens DeveloperActivity and the second PhoneTypeActivity. Each
        // phrase must be present, because a missing one yields -1 and setSpan rejects a negative
        // start. Example: in "see mail", the phrase "mail" sits at 4, giving the span [4,8).
        String tvContent = tv1.getText().toString();
        SpannableStringBuilder ss = new SpannableStringBuilder(tv1.getText().toString());
        int indexFirst = tvContent.indexOf(strFirst);
        int indexFirstLast = indexFirst + strFirst.length();
        int indexSecond = tvContent.indexOf(strSecond);
        int indexSecondLast = indexSecond + strSecond.length();
        ActivityLinkSpan msc1 = new ActivityLinkSpan(context, Color.BLUE, DeveloperActivity.class);
        ActivityLinkSpan msc2 = new ActivityLinkSpan(context, Color.BLUE, PhoneTypeActivity.class);
        ss.setSpan(msc1, indexFirst, indexFirstLast, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(msc2, indexSecond, indexSecondLast, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv1.setText(ss);
        tv1.setHighlightColor(Color.TRANSPARENT);
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_suggestion_upload);
        etContactName = findViewById(R.id.et_contact_name);
        tvCrashContent = findViewById(R.id.tv_crash_content);
        tvDeclare = findViewById(R.id.tv_suggestion_declare);
        findViewById(R.id.tv_feedback_send).setOnClickListener(onClickListener);
        findViewById(R.id.iv_feedback_back).setOnClickListener(onClickListener);
        // Must run after setContentView and the tvDeclare lookup, because it reads the text
        // supplied by the layout.
        setTextSpan(this, tvDeclare, getResources().getString(R.string.setting_upload_feedback_tips_mail), getResources().getString(R.string.setting_upload_feedback_tips_phone_user_info));
    }
}
