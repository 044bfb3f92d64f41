/*
 * Lets the user name and create a new mail folder. Typing shows or hides the clear icon. Saving
 * closes the keyboard, rejects empty names and names matching an existing default or filtered
 * folder, then asks the IMAP service from EmailKit to create the folder. On success the folder is
 * recorded for the current account, a FolderChangeEvent is posted, and the screen closes two
 * seconds later; on failure the progress dialog is dismissed and a tip is shown.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.FolderChangeEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.model.FolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.FolderUtils;
import unnamed.SimpleTextWatcher;
import unnamed.TipPopupUtil;

/**
 * 新建文件夹
 */
public class AddFolderActivity extends BaseActivity {

    private ImageView ivFolderClear;
    private EditText etFolderName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shared by the cancel, clear and save views registered in onIdlePrepare.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_folder_cancel:
                    onBackPressed();
                    break;
                case R.id.iv_folder_clear:
                    etFolderName.setText("");
                    break;
                case R.id.tv_folder_save:
                    saveFolder();
                    break;
            }
        }
    };

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_add_folder);
        ivFolderClear = findViewById(R.id.iv_folder_clear);
        etFolderName = findViewById(R.id.et_folder_name);
        // 事件处理
        ivFolderClear.setOnClickListener(clickListener);
        findViewById(R.id.tv_folder_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_folder_save).setOnClickListener(clickListener);
        etFolderName.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String trim = s.toString().trim();
                // Whitespace-only text counts as empty, so the clear icon stays hidden.
                if (TextUtils.isEmpty(trim)) {
                    ivFolderClear.setVisibility(View.GONE);
                } else {
                    ivFolderClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 新建文件夹的时候，关闭输入法
     */
    private void closeInputMethod() {
        // The try/catch keeps a keyboard error from stopping the save that follows.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etFolderName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存文件夹
     */
    private void saveFolder() {
        closeInputMethod();
        String folderName = etFolderName.getText().toString().trim();
        if (TextUtils.isEmpty(folderName)) {
            TipPopupUtil.showTip(this, etFolderName, "文件夹不能为空", 2000);
            return;
        }
        //文件夹去重
        List<FolderItem> totalList = new ArrayList<>();
        List<FolderItem> defaultFolders = FolderUtils.getDefaultFolders();
        List<FolderItem> filteredFolders = FolderUtils.getFilteredFolders();
        totalList.addAll(defaultFolders);
        totalList.addAll(filteredFolders);
        for (int i = 0; i < totalList.size(); i++) {
            FolderItem folderItem = totalList.get(i);
            // English names match ignoring case and Chinese names only exactly; for example
            // "inbox" matches an enName of "Inbox".
            if (folderName.equalsIgnoreCase(folderItem.enName) || folderName.equals(folderItem.chName)) {
                TipPopupUtil.showTip(this, etFolderName, "文件夹已存在", 2000);
                return;
            }
        }
        EmailKit.Config config = EmailApplication.getConfig();
        // Read before the asynchronous call so that onSuccess records the folder under this
        // account.
        String accountName = config.getAccount();
        showProgressDialog2(this, "保存文件夹中", false, false);
        EmailKit.useIMAPService(EmailApplication.getConfig()).createFolder(config, folderName, new EmailKit.CreateFolderCallBack() {

            @Override
            public void onFailure(String errorMsg) {
                // runOnUiThread runs the dialog and tip work at once if already on the main
                // thread, and queues it there otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog(true);
                        TipPopupUtil.showTip(AddFolderActivity.this, etFolderName, "保存失败", 2000);
                    }
                });
            }

            @Override
            public void onSuccess(String folderName) {
                //保存文件夹并通知文件夹变化
                FolderUtils.saveFolder(accountName, folderName);
                EventDispatcher.post(new FolderChangeEvent());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog(true);
                        TipPopupUtil.showTip(AddFolderActivity.this, etFolderName, "保存成功", 2000);
                    }
                });
                // The two-second delay equals the tip duration, so the success tip stays visible
                // before the screen closes; cancelling inside run ends the Timer's thread after
                // its single task.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                    }
                }, 2000);
            }
        });
    }
}
