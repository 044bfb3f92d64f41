/*
 * Lists the accounts saved on the device and lets the user switch the signed-in account, delete
 * another account, or go to RequestCodeActivity to add one. Each onResume builds a new adapter,
 * and loadData fills it from the LocalUser rows in LitePal's default database. The list skips any
 * user whose MicroKV store has an empty "account" entry. Tapping a row runs changeUser, which
 * stores the new token and account, installs a new EmailKit config, reloads CipherCache and
 * recreates the activities. LitePal's active database is global state: loadData and the delete
 * thread switch it to the default database, and loadData switches it back to the current user's
 * database.
 */
package com.sd.quantum.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.sd.quantum.email.ActivityStack;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalUser;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.CustomProgressDialog;
import com.smailnet.microkv.MicroKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

import unnamed.FileOpenUtil;
import unnamed.FolderUtils;
import unnamed.UserListAdapter;
import unnamed.ToastUtil2;
import unnamed.UuidUtil;

/**
 * 账号切换管理
 */
public class ChangeUserActivity extends BaseActivity {

    /**
     * Views of the delete bottom sheet; they stay null until initDeleteDialog runs on the first
     * delete request.
     */
    private TextView deleteCancel, deleteConfirm, tvManageToggle;
    private MaterialCheckBox cbDeleteCache;
    private ListView lvUserManage;
    /**
     * Replaced on every onResume, so listeners and data must be set on the new instance each time.
     */
    private UserListAdapter adapter;
    private BottomSheetDialog deleteDialog;
    private View deleteLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user);
        findViewById(R.id.iv_change_user_back).setOnClickListener(ChangeUserActivity.this);
        findViewById(R.id.tv_add_user).setOnClickListener(ChangeUserActivity.this);
        tvManageToggle = findViewById(R.id.tv_manage_user_list);
        tvManageToggle.setOnClickListener(ChangeUserActivity.this);
        lvUserManage = findViewById(R.id.lv_cached_user_list);
        lvUserManage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's data, so it matches the filtered list that
                // loadData passed to setData.
                LocalUser user = (LocalUser) adapter.getItem(position);
                changeUser(user);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen rebuilds the adapter and re-reads the users, so the list
        // shows changes made on other screens.
        initDataAdapter();
    }

    /*
     * 初始化用户列表适配器
     * */
    private void initDataAdapter() {
        // Starts empty; loadData supplies the rows at the end of this method.
        adapter = new UserListAdapter(ChangeUserActivity.this, new ArrayList<>());
        lvUserManage.setAdapter(adapter);
        adapter.setOnItemDeleteListener(user_account -> deleteUser(user_account));
        loadData();
    }

    /*
    * 用户管理切换
    * */
    private void manageToggle() {
        if (adapter != null) {
            // Flips the mode first, then sets the label for the new mode: the cancel text while
            // managing, the manage text otherwise.
            adapter.setManageMode(!adapter.isManageMode());
            if (adapter.isManageMode())
                tvManageToggle.setText(getResources().getString(R.string.search_cancel));
            else
                tvManageToggle.setText(getResources().getString(R.string.setting_switch_account_manage));
        }
    }

    /**
     * 删除用户
     *
     * @param user_account 要删除的用户
     */
    private void deleteUser(String user_account) {
        if (TextUtils.isEmpty(user_account)) return;
        // The account that is signed in now cannot be deleted, so its delete request only shows a
        // message.
        if (user_account.equals(SharePreferenceUtil.getUserAccount(ChangeUserActivity.this))) {
            showMessage(getResources().getString(R.string.setting_account_cannot_deleted), false);
            return;
        }
        // The dialog is built once and reused, but the click listeners are set again on every
        // call, so Confirm always acts on the latest user_account.
        if (deleteDialog == null) {
            initDeleteDialog();
        }
        deleteDialog.show();
        deleteCancel.setOnClickListener(v -> deleteDialog.dismiss());
        deleteConfirm.setOnClickListener(v -> {
            deleteDialog.dismiss();
            // The checkbox is read on the UI thread, before the worker thread starts.
            boolean b = cbDeleteCache.isChecked();
            showProgressDialog2(ChangeUserActivity.this, getResources().getString(R.string.setting_switch_account_deleting), false, false);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // LocalUser rows are in the default database, while loadData leaves LitePal on
                    // the current user's database, so the thread switches first; loadData, run
                    // afterwards on the UI thread, switches back.
                    LitePal.useDefault();
                    //删除用户信息
                    LitePal.deleteAll(LocalUser.class, "user_account=?", user_account);
                    // Only when the box is checked are the per-user database named after the
                    // account and its folder removed; for account "u1" the folder is "<data
                    // dir>/data/<package>/u1".
                    if (b) {
                        //删除用户数据库
                        LitePal.deleteDatabase(user_account);
                        //删除用户文件
                        try {
                            String path_name = Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/" + user_account;
                            FileOpenUtil.deleteFile(new File(path_name));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // True is passed because this runs on the worker thread and the dismissal must
                    // be posted to the UI thread.
                    dismissProgressDialog(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });
                }
            }.start();
        });
    }

    /**
     * 初始化删除提示弹框
     */
    private void initDeleteDialog() {
        deleteDialog = new BottomSheetDialog(ChangeUserActivity.this, R.style.BottomSheetDialog);
        deleteLayout = LayoutInflater.from(ChangeUserActivity.this).inflate(R.layout.bottom_user_delete_dialog, null);
        deleteCancel = deleteLayout.findViewById(R.id.tv_user_delete_cancel);
        deleteConfirm = deleteLayout.findViewById(R.id.tv_user_delete_confirm);
        cbDeleteCache = deleteLayout.findViewById(R.id.cb_delete_config_cache);
        deleteDialog.setContentView(deleteLayout);
    }

    /**
     * 登录账号切换
     *
     * @param user 要切换到的用户
     */
    private void changeUser(LocalUser user) {
        String current_account = user.getUser_account();
        // Choosing the account that is already active does nothing.
        if (current_account.equals(SharePreferenceUtil.getUserAccount(ChangeUserActivity.this))) return;
        adapter.notifyDataSetChanged();
        MicroKV kv = MicroKV.d(current_account, true);
        String mailAccount = kv.g("account");
        // An empty "account" entry means no mail settings are stored for this user, so a tip is
        // shown and nothing is changed.
        if (TextUtils.isEmpty(mailAccount)) {
            ToastUtil2.showToast(this, FolderUtils.getStringById(R.string.setting_change_account_tip));
            return;
        }
        UuidUtil.setCurrentUuid(current_account);
        LocalConfig config = LitePal.where("account = ?", mailAccount).findFirst(LocalConfig.class);
        showProgressDialog2(ChangeUserActivity.this, getResources().getString(R.string.setting_account_switching), false, false);
        //保存相关信息
        String token = user.getToken();
        // The token and account are saved to preferences, so code that reads them later sees the
        // new user.
        SharePreferenceUtil.setAccountToken(ChangeUserActivity.this, token);
        SharePreferenceUtil.setUserAccount(ChangeUserActivity.this, current_account);
        String nickName = config.getNickName();
        // A missing nick name becomes an empty string before it goes into the config.
        if (TextUtils.isEmpty(nickName)) nickName = "";
        EmailKit.Config config1 = new EmailKit.Config()
                .setAccount(mailAccount)
                .setPassword(kv.g("password"))
                .setSMTP(kv.g("smtp_host"), kv.f("smtp_port"), kv.e("smtp_ssl"))
                .setIMAP(kv.g("imap_host"), kv.f("imap_port"), kv.e("imap_ssl"))
                .setNickName(nickName)
                .setMailName(nickName)
                .setMailName(config.getMailName());
        SharePreferenceUtil.setAccountToken(ChangeUserActivity.this, token);
        SharePreferenceUtil.setUserAccount(ChangeUserActivity.this, current_account);
        // Order matters here: the config is installed before CipherCache reloads and the
        // activities are recreated for the new account.
        EmailApplication.setConfig(config1);
        CipherCache.reload();
        ActivityStack.recreateAllChangeAccount();
        // After 1000 ms the progress dialog is dismissed and this screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog(false);
                onBackPressed();
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_change_user_back:
                onBackPressed();
                break;
            case R.id.tv_add_user:
                startActivity(new Intent(ChangeUserActivity.this, RequestCodeActivity.class));
                break;
            case R.id.tv_manage_user_list:
                manageToggle();
                break;
        }
    }

    @Override
    public void dismissProgressDialog(boolean isRunOnUiThread) {
        try {
            if (isRunOnUiThread)
                runOnUiThread(() -> CustomProgressDialog.dismissDialog());
            else
                CustomProgressDialog.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgressDialog2(Context c, String tip, boolean b, boolean isRunOnUiThread) {
        try {
            if (isRunOnUiThread)
                runOnUiThread(() -> CustomProgressDialog.showDialog(c, tip, b));
            else
                CustomProgressDialog.showDialog(c, tip, b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadData() {
        LitePal.useDefault();
        List<LocalUser> users = LitePal.findAll(LocalUser.class);
        if (users != null && users.size() > 0) {
            Iterator<LocalUser> iterator = users.iterator();
            // Removing through the iterator is the safe way to drop rows while looping; with three
            // users, one of them with an empty "account" entry, two rows are shown.
            while (iterator.hasNext()) {
                LocalUser user = iterator.next();
                MicroKV kv = MicroKV.d(user.getUser_account(), true);
                String str = kv.g("account");
                if (TextUtils.isEmpty(str)) {
                    iterator.remove();
                }
            }
        }
        // Puts the current user's database back as LitePal's active one, because the default
        // database was selected above to read the LocalUser rows.
        LitePal.use(LitePalDB.fromDefault(SharePreferenceUtil.getUserAccount(ChangeUserActivity.this)));
        adapter.setData(users);
    }
}
