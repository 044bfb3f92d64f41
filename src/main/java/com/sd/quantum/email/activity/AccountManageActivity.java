/*
 * Shows one account's row from LocalConfig and saves a new sender name for it. onIdlePrepare
 * builds the views and the save button; onIdleFinish then finds the row by uuid and fills the
 * address, server lines and name, closing the page if there is no such row. Save does nothing
 * until that lookup has found a row.
 */
package com.sd.quantum.email.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.event.AccountModifyEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalConfig;

import org.litepal.LitePal;

/**
 * One bound mail account (ACCOUNT_UUID_KEY) from LocalConfig: its address and servers, and the sender name, which can
 * be changed. mailType 1 marks an account that the platform gives.
 */
public class AccountManageActivity extends BaseActivity {

    /**
     * Null until onIdleFinish finds the row; saveNickName returns early while it is null.
     */
    private LocalConfig config;
    private EditText nickNameView;

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_account_manage);
        findViewById(R.id.iv_account_manage_back).setOnClickListener(v -> onBackPressed());
        nickNameView = findViewById(R.id.et_manage_nickname);
        findViewById(R.id.tv_manage_save).setOnClickListener(v -> saveNickName());
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // String.valueOf turns a missing extra into the text "null", which matches no row, so the
        // page finishes.
        config = LitePal.where("uuid = ?", String.valueOf(getIntent().getStringExtra("ACCOUNT_UUID_KEY")))
                .findFirst(LocalConfig.class);
        if (config == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_manage_account)).setText(config.getAccount());
        // A missing mailType counts as 0 and keeps the label hidden.
        findViewById(R.id.tv_manage_public).setVisibility(getIntent().getIntExtra("mailType", 0) == 1 ? View.VISIBLE : View.GONE);
        nickNameView.setText(config.getNickName());
        ((TextView) findViewById(R.id.tv_manage_imap)).setText(server("IMAP", config.getIMAPHost(), config.getIMAPPort(), config.isIMAPSSL()));
        ((TextView) findViewById(R.id.tv_manage_smtp)).setText(server("SMTP", config.getSMTPHost(), config.getSMTPPort(), config.isSMTPSSL()));
    }

    private static String server(String protocol, String host, int port, boolean ssl) {
        // For protocol "SMTP", host "h", port 465 and ssl true this gives "SMTP  h:465  SSL";
        // without ssl the suffix is left off.
        return protocol + "  " + host + ":" + port + (ssl ? "  SSL" : "");
    }

    /**
     * The current account's name is changed in the running config too; the lists that show accounts reload.
     */
    private void saveNickName() {
        if (config == null) {
            return;
        }
        String nickName = nickNameView.getText().toString().trim();
        // An empty field is saved as an empty name; there is no check as with other inputs.
        config.setNickName(nickName).save();
        // Accounts are matched by address, so only when this row is the one in use does the
        // running config get the new name as well.
        if (config.getAccount().equals(EmailApplication.getConfig().getAccount())) {
            EmailApplication.getConfig().setNickName(nickName);
        }
        EventDispatcher.sendEvent(new AccountModifyEvent(""));
        showMessage(getResources().getString(R.string.common_save_successfully), false);
    }
}
