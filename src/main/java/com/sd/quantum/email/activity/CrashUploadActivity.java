/*
 * Collects log files from the app's private data folder and mails them to the feedback addresses.
 * onIdleFinish reads the activityType extra, which picks the crash-log folder (0) or the logback
 * folder (1), and loadCrashFileList lists that folder into the adapter; tapping a row opens the
 * file in LogViewActivity. Upload relies on the folder paths set during loading. It zips the whole
 * folder into a timestamped archive, builds an unencrypted Draft with account, time, path and
 * language lines, and sends it over SMTP on a new thread. On success the logs and archives are
 * deleted and the list is emptied.
 */
package com.sd.quantum.email.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ActivityLinkSpan;
import unnamed.FileListAdapter;
import unnamed.FileOpenUtil;
import unnamed.FileUtils;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.LocalDataHelper;
import unnamed.LogCleaner;
import unnamed.SuffixFilter;
import unnamed.TimeUtil;
import unnamed.UuidUtil;

public class CrashUploadActivity extends BaseActivity {

    public TextView developerPhoneView;
    public ListView fileListView;
    public FileListAdapter crashAdapter;
    private TextView tv_title;
    /**
     * Paths shared between loading and uploading: loadCrashFileList sets dataDir and logDir, and
     * uploadDebugInfo reuses them to place the zip and to delete the logs after sending.
     */
    public String dataDir = "";
    public String logDir = "";
    public String zipDir = "";
    public String zipFilePath = "";
    public List<FileEntity> crashFiles = new ArrayList<>();
    /**
     * 0 selects crash logs and 1 the feedback log folder; read from the activityType extra in
     * onIdleFinish.
     */
    private int activityType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_crash_upload);

        findViewById(R.id.iv_upload_log_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_upload).setOnClickListener(clickListener);

        developerPhoneView = findViewById(R.id.tv_developer_and_phone);
        fileListView = findViewById(R.id.lv_crash_list);
        tv_title = findViewById(R.id.tv_title);
        // The adapter starts empty; loadCrashFileList fills it once the intent has been read.
        crashAdapter = new FileListAdapter(this, new ArrayList<>());
        fileListView.setAdapter(crashAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Opens the tapped file in LogViewActivity, passing its path under LOG_PATH.
                String filePath = ((FileEntity) crashAdapter.getItem(arg2)).getPath();
                Intent viewLogIntent = new Intent(CrashUploadActivity.this, LogViewActivity.class);
                viewLogIntent.putExtra("LOG_PATH", filePath);
                startActivity(viewLogIntent);
            }
        });

        // 为开发者邮箱、机型说明添加点击链接
        String developerStr = getResources().getString(R.string.setting_upload_log_demand_mail);
        String phoneStr = getResources().getString(R.string.setting_upload_log_demand_info);
        // Both strings must appear in the text the layout gives this view, or the links cannot be
        // placed.
        setTextSpan(this, developerPhoneView, developerStr, phoneStr);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_upload_log_back:
                    onBackPressed();
                    break;

                case R.id.tv_upload:
                    uploadDebugInfo();
                    break;
            }
        }
    };

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        Intent intent = getIntent();
        // A missing extra defaults to 0, the crash-log mode, which is how FeedbackActivity opens
        // this screen.
        activityType = intent.getIntExtra("activityType", 0);
        if (activityType == 1) {
            tv_title.setText(FolderUtils.getStringById(R.string.setting_feedback_log));
        }
        // Listing waits until activityType is known because it decides which folder is read.
        loadCrashFileList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载崩溃日志文件列表
     */
    private void loadCrashFileList() {
        dataDir = Environment.getDataDirectory().getPath();
        if (activityType == 1) {
            // With a data directory of /data and package p, type 1 reads /data/data/p/logback and
            // type 0 reads /data/data/p/crash_logInfo/.
            logDir = dataDir + "/data/" + getPackageName() + "/logback";
        } else {
            logDir = dataDir + "/data/" + getPackageName() + "/crash_logInfo/";
        }
        // crashFiles replaces the previous list; uploadDebugInfo checks it to decide whether there
        // is anything to send.
        crashFiles = FileUtils.listFiles(logDir, new SuffixFilter(new String[0]));
        crashAdapter.setData(crashFiles);
    }

    /**
     * 为两段文字添加跳转页面的点击链接
     */
    private void setTextSpan(Context context, TextView tv, String developer, String phone) {
        String all = tv.getText().toString();
        // 添加ClickSpan
        SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString());
        ActivityLinkSpan developerSpan = new ActivityLinkSpan(context, Color.BLUE, DeveloperActivity.class);
        // 电话
        ActivityLinkSpan showOtherSpan = new ActivityLinkSpan(context, Color.BLUE, PhoneTypeActivity.class);

        // Each span covers the first occurrence of its string in the current text; if a string is
        // absent, indexOf gives -1 and setSpan throws.
        style.setSpan(developerSpan, all.indexOf(developer), all.indexOf(developer) + developer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(showOtherSpan, all.indexOf(phone), all.indexOf(phone) + phone.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // 为了点击链接有效，必须设置MovementMethod
        tv.setText(style);
        // A transparent highlight hides the tint that would otherwise show while a link is
        // pressed.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void uploadDebugInfo() {
        // A null or empty list stops here with a message, before any folder or archive is made.
        if (crashFiles == null || crashFiles.size() == 0) {
            showMessage(getResources().getString(R.string.setting_upload_log_no_log), false);
            return;
        }
        if (activityType == 1) {
            zipDir = dataDir + "/data/" + getPackageName() + "/logback_zip/";
            // The archive name carries a timestamp, e.g. logback-<timestamp>.zip under
            // logback_zip/, so each upload writes a new file.
            zipFilePath = zipDir + "logback" + "-" + TimeUtil.getFileTimestamp() + ".zip";
        } else {
            zipDir = dataDir + "/data/" + getPackageName() + "/crash_zip/";
            zipFilePath = zipDir + "crash" + "-" + TimeUtil.getFileTimestamp() + ".zip";
        }
        File zipFileDir = new File(zipDir);
        // mkdirs runs only when the folder is missing; if it cannot be created, the upload stops
        // with a message.
        if (!zipFileDir.exists() && !zipFileDir.mkdirs()) {
            showMessage(getResources().getString(R.string.common_create_folder_failed), false);
            return;
        }
        try {
            // The whole log directory is compressed, not only the listed entries; a compression
            // error aborts with a message.
            FileOpenUtil.compress(logDir, zipFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(getResources().getString(R.string.common_compress_file_failed), false);
            return;
        }
        // 发送邮件给开发者
        String[] addressArray = getResources().getStringArray(R.array.feedback_address);
        List<String> bodyList = new ArrayList<>();
        String userAccount = SharePreferenceUtil.getUserAccount(this);
        // The body lists the user account, a fixed crash_log description, the current time, the
        // zip path and then the system language lines, joined into one text.
        bodyList.add(getResources().getString(R.string.setting_upload_user_name) + SharePreferenceUtil.getUserAccount(this));
        bodyList.add(getResources().getString(R.string.setting_upload_other_description) + "crash_log");
        bodyList.add(getResources().getString(R.string.setting_upload_time) + TimeUtil.getCurrentTime());
        bodyList.add(getResources().getString(R.string.setting_upload_log_path) + zipFilePath);
        List<String> systemLanguageList = LanguageUtil.getLanguageList();
        bodyList.addAll(systemLanguageList);
        String content = LocalDataHelper.joinLines(bodyList);
        Draft draft = new Draft();
        draft.setSubject(getResources().getString(R.string.setting_upload_feedback) + userAccount);
        draft.setxQuantumUUID(UuidUtil.generate());
        draft.setText(content);
        // A set drops duplicate feedback addresses before they become the To list.
        Set<String> toSet = new HashSet<>();
        for (String address : addressArray) {
            toSet.add(address);
        }
        draft.setTo(toSet);
        // Sent unencrypted with XForward set, and the zip as the only attachment.
        draft.setEncrypt(false);
        draft.setXForward(true);
        List<File> attachmentList = new ArrayList<>();
        attachmentList.add(new File(zipFilePath));
        draft.setAttachmentList(attachmentList);
        // The progress dialog cannot be cancelled and stays until a send callback dismisses it.
        showProgressDialog2(this, getResources().getString(R.string.setting_upload_log_uploading), false, false);
        // The SMTP send runs on a new thread so the UI thread is not blocked while mail goes out.
        new Thread() {
            @Override
            public void run() {
                super.run();
                EmailKit.useSMTPService(EmailApplication.getConfig()).send(draft, new EmailKit.GetSendCallback() {
                    @Override
                    public void onFailure(String errorMsg) {
                        CrashUploadActivity.this.dismissProgressDialog(true);
                        // Only the exact message "Invalid Addresses" gets the address-format
                        // prefix; any other error is shown as received.
                        if ("Invalid Addresses".equals(errorMsg)) {
                            CrashUploadActivity.this.showMessage(getResources().getString(R.string.tips_mailbox_format_incorrect) + ": " + errorMsg, true);
                        } else {
                            CrashUploadActivity.this.showMessage(errorMsg, true);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        CrashUploadActivity.this.dismissProgressDialog(true);
                        CrashUploadActivity.this.showMessage(getResources().getString(R.string.common_has_been_sent), true);
                        try {
                            // After a successful send, both the log folder and the zip folder are
                            // deleted; type 1 also clears logs through LogCleaner. Errors here are
                            // only printed, and the list is still emptied below.
                            FileOpenUtil.delete(new File(logDir));
                            FileOpenUtil.delete(new File(zipDir));
                            if (getActivityType(CrashUploadActivity.this) == 1) {
                                LogCleaner.clearAll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list and adapter reset is posted to the UI thread, which owns the
                        // list view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                crashFiles = new ArrayList<>();
                                if (crashAdapter != null) {
                                    crashAdapter.setData(crashFiles);
                                }
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Static hooks expose the upload and the mode outside the instance; onSuccess reads the mode
     * through getActivityType.
     */
    public static void startUpload(CrashUploadActivity activity) {
        activity.uploadDebugInfo();
    }

    public static int getActivityType(CrashUploadActivity activity) {
        return activity.activityType;
    }
}
