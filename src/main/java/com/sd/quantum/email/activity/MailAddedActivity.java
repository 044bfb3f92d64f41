package com.sd.quantum.email.activity;

import android.content.Intent;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import org.litepal.LitePal;

/**
 * Shown once AddCountActivity has bound a mail account (ACCOUNT_UUID_KEY): go to the mailbox, or add another account.
 */
public class MailAddedActivity extends BaseActivity {

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_mail_added);
        LocalConfig config = LitePal.where("uuid = ?", String.valueOf(getIntent().getStringExtra("ACCOUNT_UUID_KEY")))
                .findFirst(LocalConfig.class);
        if (config != null) {
            ((TextView) findViewById(R.id.tv_added_account)).setText(config.getAccount());
        }
        // The bound account is already the user's current one, so the mailbox opens on it.
        findViewById(R.id.tv_enter_mail).setOnClickListener(v -> restoreSession(SharePreferenceUtil.getUserAccount(this)));
        findViewById(R.id.tv_add_other_mail).setOnClickListener(v -> {
            startActivity(new Intent(this, AddCountActivity.class));
            finish();
        });
    }
}
