/*
 * Lets the signed-in user change the account password. The eye icons toggle masking on the old,
 * new and confirm fields. On confirm, the inputs are checked locally and then sent with
 * CodeLogin.editPassword, together with the stored token and account. On success a message is
 * shown, and two seconds later the screen finishes and logout clears the stored account and token,
 * stops the sync timers and VPN service, and restarts at SplashActivity in a fresh task. Views are
 * looked up in onIdlePrepare against the layout set in onCreate.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.service.MessageSyncService;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.nativelib.service.MyVpnService;

import unnamed.ToastUtil2;

public class ChangePasswordActivity extends BaseActivity {

    private ImageView iv_change_password_back,iv_old_password,iv_new_password,iv_verify_password;
    private EditText et_old_password,et_new_password,et_verify_password;
    private TextView tv_change_password_cancel,tv_change_password_sure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById in onIdlePrepare relies on this layout already being set.
        setContentView(R.layout.activity_change_password);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        iv_change_password_back = (ImageView) findViewById(R.id.iv_change_password_back);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        iv_old_password = (ImageView) findViewById(R.id.iv_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        iv_new_password = (ImageView) findViewById(R.id.iv_new_password);
        et_verify_password = (EditText) findViewById(R.id.et_verify_password);
        iv_verify_password = (ImageView) findViewById(R.id.iv_verify_password);
        tv_change_password_cancel = (TextView) findViewById(R.id.tv_change_password_cancel);
        tv_change_password_sure = (TextView) findViewById(R.id.tv_change_password_sure);
        iv_change_password_back.setOnClickListener(passwordClickListener);
        iv_old_password.setOnClickListener(passwordClickListener);
        iv_new_password.setOnClickListener(passwordClickListener);
        iv_verify_password.setOnClickListener(passwordClickListener);
        tv_change_password_cancel.setOnClickListener(passwordClickListener);
        tv_change_password_sure.setOnClickListener(passwordClickListener);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
    }

    /**
     * True means the matching field is masked; showPassword flips one per tap, so the first tap on
     * an eye icon reveals its field.
     */
    private boolean hiddenOldPassword = true, hiddenNewPassword = true, hiddenVerifyPassword = true;

    //点击事件
    public View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_change_password_back://返回
                    finish();
                    break;
                // Ids 1, 2 and 3 select the old, new and confirm fields in showPassword.
                case R.id.iv_old_password:  //闭眼睁眼
                    showPassword(1);
                    break;
                case R.id.iv_new_password:
                    showPassword(2);
                    break;
                case R.id.iv_verify_password:
                    showPassword(3);
                    break;
                case R.id.tv_change_password_cancel:  //取消
                    finish();
                    break;
                case R.id.tv_change_password_sure:   //确定修改
                    confirmModificationPassword();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inputs are trimmed, so surrounding spaces are dropped and an all-space entry counts as
     * empty. The checks run in order, and the first one that fails shows its toast and stops.
     */
    private void confirmModificationPassword() {
        String oldPassword = et_old_password.getText().toString().trim();
        String newPassword = et_new_password.getText().toString().trim();
        String verifyPassword = et_verify_password.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil2.showToast(this, getResources().getString(R.string.setting_change_password_tip_one));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil2.showToast(this, getResources().getString(R.string.setting_change_password_tip_two));
            return;
        }
        if (TextUtils.isEmpty(verifyPassword)) {
            ToastUtil2.showToast(this, getResources().getString(R.string.setting_change_password_tip_three));
            return;
        }
        // Reusing the old password is rejected before the format check.
        if(newPassword.equals(oldPassword)){
            ToastUtil2.showToast(this, getResources().getString(R.string.setting_change_password_tip_four));
            return;
        }
        if (!newPassword.equals(verifyPassword)) {
            ToastUtil2.showToast(this, getResources().getString(R.string.setting_change_password_tip_five));
            return;
        }
        // Needs at least one digit, one letter and one of ~!@#$%^&*, uses only those characters,
        // and is 8 to 16 long. "abc123!x" passes, "abcdefgh1" fails (no symbol) and "Ab1!" fails
        // (too short). The old password must match too.
        String format = "^(?=.*\\d)(?=.*[a-zA-Z])(?=.*[~!@#$%^&*])[\\da-zA-Z~!@#$%^&*]{8,16}$";
        if (!(oldPassword.matches(format) && newPassword.matches(format) && verifyPassword.matches(format))){
            ToastUtil2.showToastLong(this, getResources().getString(R.string.setting_change_password_tip_six));
            return;
        }
        // The callback's thread is not fixed here, so success moves its UI work onto the main
        // thread with runOnUiThread.
        CodeLogin.editPassword( oldPassword, newPassword,  SharePreferenceUtil.getAccountToken(this),SharePreferenceUtil.getUserAccount(ChangePasswordActivity.this),new CodeLogin.CodeLoginCallBack() {

            @Override
            public void success( String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil2.showToastLong(ChangePasswordActivity.this,
                                getResources().getString(R.string.setting_change_password_tip_seven));
                        // The two-second wait keeps the toast in view before finish and logout. If
                        // the thread is interrupted, both are skipped and the interrupt flag is
                        // restored.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(2000);
                                    finish();
                                    logout();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }.start();
                    }
                });
            }

            @Override
            public void failed( String errorString, String errorCode) {
                // Falls back to a generic message when the error text is empty.
                showMessage(TextUtils.isEmpty(errorString) ? getResources().getString(R.string.setting_change_password_tip_eight) : errorString,true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops syncing and the VPN first, then blanks the stored account and token. NEW_TASK with
     * CLEAR_TASK empties the back stack, so the user cannot go back into the signed-in screens.
     */
    private void logout(){
        //确认移除用户权限和用户信息
        new MessageSyncService().stopTimers();
        MyVpnService.stopVpnService(ChangePasswordActivity.this);
        SharePreferenceUtil.setUserAccount(ChangePasswordActivity.this, "");
        SharePreferenceUtil.setAccountToken(ChangePasswordActivity.this, "");
        Intent intent = new Intent(ChangePasswordActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Any showId other than 1 or 2 acts on the confirm field. Password masking shows dots and
     * HideReturnsTransformationMethod shows plain text; setSelection puts the cursor back at the
     * end after the transformation changes.
     */
    private void showPassword(int showId) {
        if (showId == 1) {
            hiddenOldPassword = !hiddenOldPassword;
            if (hiddenOldPassword) {
                iv_old_password.setBackground(getResources().getDrawable(R.drawable.password_hide, null));
                et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_old_password.setSelection(et_old_password.getText().length());
            } else {
                iv_old_password.setBackground(getResources().getDrawable(R.drawable.password_show, null));
                et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_old_password.setSelection(et_old_password.getText().length());
            }
        } else if (showId == 2) {
            hiddenNewPassword = !hiddenNewPassword;
            if (hiddenNewPassword) {
                iv_new_password.setBackground(getResources().getDrawable(R.drawable.password_hide, null));
                et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_password.setSelection(et_new_password.getText().length());
            } else {
                iv_new_password.setBackground(getResources().getDrawable(R.drawable.password_show, null));
                et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_new_password.setSelection(et_new_password.getText().length());
            }
        } else {
            hiddenVerifyPassword = !hiddenVerifyPassword;
            if (hiddenVerifyPassword) {
                iv_verify_password.setBackground(getResources().getDrawable(R.drawable.password_hide, null));
                et_verify_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_verify_password.setSelection(et_verify_password.getText().length());
            } else {
                iv_verify_password.setBackground(getResources().getDrawable(R.drawable.password_show, null));
                et_verify_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_verify_password.setSelection(et_verify_password.getText().length());
            }
        }
    }
}
