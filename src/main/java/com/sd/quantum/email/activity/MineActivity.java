package com.sd.quantum.email.activity;

import android.content.Intent;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalUser;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import org.litepal.LitePal;

import unnamed.UuidUtil;

/**
 * The signed-in app user (LocalUser), with the ways to change the login password and to switch or remove users.
 */
public class MineActivity extends BaseActivity {

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_mine);
        findViewById(R.id.iv_mine_back).setOnClickListener(v -> onBackPressed());
        // The app users are kept in the shared database; LitePal goes back to the user's own after the lookup.
        String account = SharePreferenceUtil.getUserAccount(this);
        LitePal.useDefault();
        LocalUser user = LitePal.where("user_account = ?", account).findFirst(LocalUser.class);
        UuidUtil.useDatabase(account);
        if (user != null) {
            ((TextView) findViewById(R.id.tv_mine_account)).setText(user.getUser_account());
        }
        findViewById(R.id.tv_mine_change_password).setOnClickListener(v -> startActivity(new Intent(this, ChangePasswordActivity.class)));
        findViewById(R.id.tv_mine_change_user).setOnClickListener(v -> startActivity(new Intent(this, ChangeUserActivity.class)));
    }
}
