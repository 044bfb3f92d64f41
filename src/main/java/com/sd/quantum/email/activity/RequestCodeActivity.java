/*
 * Runs the phone login screen in two modes, either requesting an SMS verification code or logging
 * in with a password, and switches between them with loginType. onIdlePrepare binds the views and
 * watchers, and onClick routes taps. requestCode checks the clause checkbox, then calls
 * requestVerifyCode or passwordLogin. A verified code opens RegisterLoginActivity. A password
 * login saves the token and a LocalUser row, then restores the session. phonePrefix is set by the
 * area-code picker registered in onCreate and is applied to the number before each network call.
 * validPhone keeps vRequestMask in step with both inputs.
 */
package com.sd.quantum.email.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.auth.VerifyCode;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalUser;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.SunProgressView;

import org.litepal.LitePal;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.AddressNameUtil;
import unnamed.EditTextUtil;
import unnamed.LanguageUtil;
import unnamed.ProtocolSpan;
import unnamed.ResultContract;
import unnamed.ScreenUtil2;
import unnamed.SimpleTextWatcher;
import unnamed.UuidUtil;

public class RequestCodeActivity extends BaseActivity {

    private int loginType = 1; // 1验证码   2密码
    private TextView tv_area_code;
    private TextView tv_login_type;
    private TextView tv_login_more;
    private LinearLayout ll_login_password;
    private EditText et_login_password;
    private ImageView iv_login_password;
    private boolean passwordIsShow = false;
    /**
     * The default "86" adds no prefix, so the number is sent bare. Any other prefix makes the
     * number "+" plus the prefix plus the digits.
     */
    private String phonePrefix = "86";
    private EditText etPhoneNumber;
    private TextView tvRequestCode;
    private ImageView ivPhoneClear;
    private View vRequestMask;
    private TextView tvClauseTitle;
    private MaterialCheckBox cbConfirmClause;

    /**
     * 获取验证码
     */
    public void requestVerifyCode() {
        // The trimmed phone text is read when the request starts. tmpNumber, with its prefix
        // applied, is what gets sent and what the success path passes on to the next screen.
        final String phoneNumber = etPhoneNumber.getText().toString().trim();
        String tmpNumber = getNowPhoneNumber(phoneNumber);
        String appVersion = LanguageUtil.getAppVersion(this);
        this.showProgressDialog2(this,getResources().getString(R.string.login_tip_five), false,false);
        VerifyCode.get(tmpNumber, "qmail-android", "v" + appVersion, new VerifyCode.VerifyCodeCallBack() {
            @Override
            public void failed(String errMsg) {
                // The callback can arrive off the main thread, so the dialog and the messages are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog(true);
                        if (errMsg != null && !errMsg.isEmpty()) {
                            // Messages recognised as network errors are replaced by the app's own
                            // network string. A null or empty message falls through to the same
                            // string below.
                            if (Boolean.valueOf(AddressNameUtil.isNetworkErrorMessage(errMsg))) {
                                showMessage(getResources().getString(R.string.common_network_connect_err), true);
                            } else {
                                showMessage(errMsg, true);
                            }
                            return;
                        }
                        showMessage(getResources().getString(R.string.common_network_connect_err), true);
                    }
                });
            }

            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog(true);
                        showMessage(getResources().getString(R.string.login_tip_six), true);
                        // The success message gets 300 ms on screen before RegisterLoginActivity
                        // opens with the prefixed number under PHONE_NUMBER_KEY.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent registerLoginIntent = new Intent(RequestCodeActivity.this, RegisterLoginActivity.class);
                                registerLoginIntent.putExtra("PHONE_NUMBER_KEY", tmpNumber);
                                startActivity(registerLoginIntent);
                            }
                        },300);
                    }
                });
            }
        });
    }

    /**
     * Builds the number the server receives. For example, prefix "852" with "12345678" gives
     * "+85212345678", while prefix "86" returns "12345678" unchanged.
     */
    private String getNowPhoneNumber(String phoneValue) {
        String nowPhoneNumber = phoneValue;
        if (!"86".equals(phonePrefix)) {
            nowPhoneNumber = "+" + phonePrefix + phoneValue;
        }
        return nowPhoneNumber;
    }

    private void passwordLogin() {
        showProgressDialog2(this,getResources().getString(R.string.login_tip_seven), false,false);
        String phone = this.etPhoneNumber.getText().toString().trim();
        String appVersion = LanguageUtil.getAppVersion(this);
        String password = this.et_login_password.getText().toString().trim();
        String phoneTmp = phone;
        // Applies the same prefix rule as getNowPhoneNumber.
        if (!"86".equals(this.phonePrefix)) {
            phoneTmp = "+" + this.phonePrefix + phone;
        }

        CodeLogin.passwordLogin(phoneTmp, password, "qmail-android", "v" + appVersion, new PasswordLoginCallBack(this, phoneTmp));
    }

    /**
     * Receives the password-login result and holds the activity and the prefixed number, so the
     * success path can store that exact account string.
     */
    class PasswordLoginCallBack implements CodeLogin.CodeLoginCallBack {

        RequestCodeActivity activity;
        String phoneNumber;

        public PasswordLoginCallBack(RequestCodeActivity activity, String phoneNumber) {
            this.activity = activity;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void failed(String msg, String code) {
            this.activity.dismissProgressDialog(true);
            // Each recognised error code shows its own string. A null or unrecognised code gets
            // the generic failure message.
            if ("4001".equals(code)) {
                this.activity.showMessage(activity.getResources().getString(R.string.login_tip_eight), true);
            } else if ("4004".equals(code)) {
                this.activity.showMessage(activity.getResources().getString(R.string.login_tip_nine), true);
            } else if ("5001".equals(code)) {
                this.activity.showMessage(activity.getResources().getString(R.string.common_network_connect_err), true);
            } else if ("5002".equals(code)) {
                this.activity.showMessage(activity.getResources().getString(R.string.login_tip_ten), true);
            } else {
                this.activity.showMessage(activity.getResources().getString(R.string.login_tip_eleven), true);
            }
        }

        @Override
        public void success(String token) {
            activity.runOnUiThread(new LoginSuccessTask(this, token));
        }

        /**
         * Runs the login success work on the UI thread, using the token and phone number taken
         * from the enclosing callback.
         */
        private class LoginSuccessTask implements Runnable {

            PasswordLoginCallBack callback;
            String token;

            public LoginSuccessTask(PasswordLoginCallBack callback, String token) {
                this.callback = callback;
                this.token = token;
            }

            @Override
            public void run() {
                this.callback.activity.dismissProgressDialog(true);
                LitePal.useDefault();
                SharePreferenceUtil.setAccountToken(this.callback.activity, this.token);
                SharePreferenceUtil.setUserAccount(this.callback.activity, this.callback.phoneNumber);
                SharePreferenceUtil.setLoginAgain(this.callback.activity, false);
                // Deletes any earlier LocalUser rows for this account before saving the new one,
                // so logging in again leaves one row per account with a fresh uuid.
                LitePal.deleteAll(LocalUser.class, "user_account=?", this.callback.phoneNumber);
                new LocalUser().setUser_account(this.callback.phoneNumber).setToken(this.token).setUuid(UuidUtil.generate()).save();
                // The stored phone number is checked with UuidUtil.isValid. A failed check shows
                // the illegal-account dialog instead of restoring the session.
                boolean nameValid = UuidUtil.isValid(this.callback.phoneNumber);
                if (!nameValid) {
                    this.callback.activity.showIllegalDialog(this.callback.phoneNumber);
                } else {
                    this.callback.activity.restoreSession(this.callback.phoneNumber);
                }
            }
        }
    }

    /**
     * Works through four cases in order. Password mode without the clause ticked shows a tip. Code
     * mode without it opens the countdown agreement dialog, which can request the code itself. The
     * remaining two cases go straight to the request or the login.
     */
    private void requestCode() {
        if (this.loginType == 2 && !this.cbConfirmClause.isChecked()) {
            showMessage(getResources().getString(R.string.request_service_person_protect), false);
        } else if (this.loginType == 1 && !this.cbConfirmClause.isChecked()) {
            showAgreeDialog();
        } else if (this.loginType == 1) {
            requestVerifyCode();
        } else {
            passwordLogin();
        }
    }

    /**
     * Toggles between code mode and password mode. The label shows the other mode, and the button
     * text matches the current one. The password is cleared when leaving password mode, and
     * validPhone then recomputes the mask under the new rules.
     */
    private void changeLoginType() {
        if (this.loginType == 1) {
            this.loginType = 2;
            this.tv_login_type.setText(getResources().getString(R.string.login_phone_verification));
            this.ll_login_password.setVisibility(View.VISIBLE);
            this.tvRequestCode.setText(getResources().getString(R.string.login_title));
        } else {
            this.loginType = 1;
            this.tv_login_type.setText(getResources().getString(R.string.login_phone_password));
            this.ll_login_password.setVisibility(View.GONE);
            this.tvRequestCode.setText(getResources().getString(R.string.login_get_code));
            this.et_login_password.setText("");
        }
        validPhone();
    }

    /**
     * Joins prefix, clause and agreement into one string and colours the prefix. The clause links
     * to UserServiceAgreementActivity and the agreement to PersonInfoProtectActivity. For example,
     * lengths 5, 6 and 4 give a colour span over 0–5, clause span 5–11 and agreement span 11–15.
     */
    private void setTextSpan(Context context, int textColor, TextView textView, String prefix, String clause, String agreement) {
        int prefixLength = prefix.length();
        int clauseLength = clause.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix + clause + agreement);
        ProtocolSpan userAgreementSpan = new ProtocolSpan(context, this.primaryColor, UserServiceAgreementActivity.class);
        ProtocolSpan personInfoSpan = new ProtocolSpan(context, this.primaryColor, PersonInfoProtectActivity.class);
        builder.setSpan(colorSpan, 0, prefixLength, 33);
        // Despite its name, clauseStart is where the clause ends and the agreement begins.
        int clauseStart = prefixLength + clauseLength;
        builder.setSpan(userAgreementSpan, prefixLength, prefixLength + clauseLength, 18);
        builder.setSpan(personInfoSpan, clauseStart, agreement.length() + clauseStart, 18);
        textView.setText(builder);
        // A zero highlight colour stops tapped links from being tinted. LinkMovementMethod is
        // needed for the spans to receive clicks.
        textView.setHighlightColor(0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Cleared by the disagree button so a countdown that finishes later does not auto-accept.
     * showAgreeDialog sets it back to true on every call.
     */
    public boolean agreeing = true;
    public AlertDialog agreeDialog;

    private void showAgreeDialog() {
        agreeing = true;
        // Returns early while a dialog is already showing, so the dialog is not stacked or
        // restarted.
        if (agreeDialog != null && agreeDialog.isShowing()) return;
        LinearLayout agreeTipLinearLayout = (LinearLayout) View.inflate(this, R.layout.agreement_tip_dialog, null);
        this.agreeDialog = new AlertDialog.Builder(this).create();
        Window window = this.agreeDialog.getWindow();


        agreeDialog.setView(agreeTipLinearLayout);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);

        // The window size is set after show(). Width and height are three quarters of the screen,
        // so a 1080-pixel-wide screen gives 1080/4*3 = 810. The y offset is one ninth of the
        // screen height.
        agreeDialog.show();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil2.getScreenWidth(this) / 4 * 3;
        params.height = ScreenUtil2.getScreenHeight(this) / 4 * 3;
        params.y = ScreenUtil2.getScreenHeight(this) / 9;
        window.setAttributes(params);
        SunProgressView progressView = agreeDialog.findViewById(R.id.spv);
        progressView.start();
        // When the countdown ends without a disagree, the dialog closes, the checkbox is ticked
        // and a code is requested 300 ms later.
        progressView.setCountDownCallBack(new SunProgressView.CountDownCallBack() {
            @Override
            public void onCountDownFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (agreeing) {
                            agreeDialog.dismiss();
                            cbConfirmClause.setChecked(true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestVerifyCode();
                                }
                            }, 300);
                        }
                    }
                });
            }
        });

        // Disagree cancels the countdown, closes the dialog and shows the same tip as password
        // mode does without consent.
        agreeDialog.findViewById(R.id.tv_disagree).setOnClickListener(v -> {
            agreeing = false;
            progressView.cancel();
            agreeDialog.dismiss();
            showMessage(getResources().getString(R.string.request_service_person_protect), false);
        });

    }

    /**
     * Toggles between visible and masked password text and swaps the eye icon. The cursor is put
     * back at the end of the text after each switch.
     */
    private void showHidePassword() {
        passwordIsShow = !passwordIsShow;
        if (passwordIsShow) {
            iv_login_password.setBackground(getResources().getDrawable(R.drawable.password_show, null));
            et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            et_login_password.setSelection(et_login_password.getText().length());
        } else {
            iv_login_password.setBackground(getResources().getDrawable(R.drawable.password_hide, null));
            et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_login_password.setSelection(et_login_password.getText().length());
        }
    }

    /**
     * Shows the mask when the trimmed phone is empty or outside 5–15 characters. In password mode
     * the password must also be non-empty. For example, an 11-digit phone hides the mask in code
     * mode, but in password mode it stays visible until a password is typed.
     */
    private void validPhone() {
        String phone = etPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() <= 4 || phone.length() > 15) {
            vRequestMask.setVisibility(View.VISIBLE);
        } else {
            if (loginType == 1) {
                vRequestMask.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(et_login_password.getText().toString())) {
                    vRequestMask.setVisibility(View.VISIBLE);
                } else {
                    vRequestMask.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens V2LocationActivity for an area code. It is registered in onCreate, and its result
     * updates phonePrefix.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    private void toQuestionPage() {
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // Rechecks the inputs once the idle setup finishes, so the mask matches any text already
        // in the fields.
        validPhone();
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_request_code);

        this.etPhoneNumber = findViewById(R.id.et_phone_number);
        this.tvRequestCode = findViewById(R.id.tv_request_code);
        this.vRequestMask = findViewById(R.id.v_request_mask);
        this.cbConfirmClause = findViewById(R.id.cb_confirm_clause);
        this.tvClauseTitle = findViewById(R.id.tv_clause_title);
        this.ivPhoneClear = findViewById(R.id.iv_phone_clear);


        this.tv_login_type = findViewById(R.id.tv_login_type);
        TextView tv_login_title = findViewById(R.id.tv_login_title);
        LinearLayout ll_agree_all = findViewById(R.id.ll_agree_all);
        this.tv_login_more = findViewById(R.id.tv_login_more);
        this.ll_login_password = findViewById(R.id.ll_login_password);
        this.et_login_password = findViewById(R.id.et_login_password);
        this.iv_login_password = findViewById(R.id.iv_login_password);
        this.tv_area_code = findViewById(R.id.tv_area_code);


        // The activity itself is the click listener, so every tap goes through onClick's switch.
        View.OnClickListener listener = this;
        findViewById(R.id.tv_encounter_question).setOnClickListener(listener);
        this.tvRequestCode.setOnClickListener(listener);
        this.ivPhoneClear.setOnClickListener(listener);
        this.vRequestMask.setOnClickListener(listener);
        this.tv_login_type.setOnClickListener(listener);
        this.tv_login_more.setOnClickListener(listener);
        this.iv_login_password.setOnClickListener(listener);
        this.tv_area_code.setOnClickListener(listener);

        // If building the clause spans throws, the error is printed and setup carries on without
        // the linked clause text.
        try {
            setTextSpan(this, Color.BLACK, this.tvClauseTitle, getResources().getString(R.string.login_tip_two), getResources().getString(R.string.login_tip_three), getResources().getString(R.string.login_tip_four));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.etPhoneNumber.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Shows the clear icon only while the phone has non-blank text. A null Editable
                // returns before validPhone.
                if (s == null) {
                    ivPhoneClear.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        ivPhoneClear.setVisibility(View.INVISIBLE);
                    } else {
                        ivPhoneClear.setVisibility(View.VISIBLE);
                    }
                }
                validPhone();
            }
        });

        this.et_login_password.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // A field holding a single space is emptied. The watcher then fires again with
                // empty text and calls validPhone.
                if (" ".equals(s.toString())) {
                    et_login_password.setText("");
                } else {
                    validPhone();
                }
            }
        });

        // Both fields accept up to 18 characters. Phone entries of 16–18 characters can be typed,
        // but validPhone keeps the mask visible for them.
        EditTextUtil.setHintAndMaxLength(this.etPhoneNumber,
                                         this.getResources().getString(R.string.login_enter_phone),
                                         18);
        EditTextUtil.setHintAndMaxLength(this.et_login_password,
                                         this.getResources().getString(R.string.login_enter_password),
                                         18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_encounter_question:
            toQuestionPage();
            break;
        case R.id.tv_area_code:
            Intent intent = new Intent(this, V2LocationActivity.class);
            // The chosen prefix comes back through the callback registered in onCreate.
            this.resultLauncher.launch(intent);
            break;
        case R.id.tv_request_code:
            requestCode();
            break;
        case R.id.iv_phone_clear:
            this.etPhoneNumber.setText("");
            break;
        // Taps on the visible mask explain what is missing. Code mode always shows the phone tip.
        // Password mode shows the phone tip for a blank phone, then the password tip for an empty
        // password. Otherwise it shows nothing, such as a too-short phone with a password entered.
        case R.id.v_request_mask:
            if (this.loginType == 1) {
                showMessage(getResources().getString(R.string.login_phone_tip), false);
                return;
            } else {
                String password = this.et_login_password.getText().toString();
                if (TextUtils.isEmpty(this.etPhoneNumber.getText().toString().trim())) {
                    showMessage(getResources().getString(R.string.login_phone_tip), false);
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    showMessage(getResources().getString(R.string.login_phone_tip_two), false);
                    return;
                } else {
                    return;
                }
            }
        case R.id.tv_login_type:
            changeLoginType();
            break;
        case R.id.tv_login_more:
            this.startActivity(new Intent(this, SetServicePlatformActivity.class));
            break;
        case R.id.iv_login_password:
            showHidePassword();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because registerForActivityResult must be called before the
        // activity is started. Results other than RESULT_OK, or results with no data, leave the
        // prefix unchanged.
        this.resultLauncher = registerForActivityResult(new ResultContract(), r -> {
            int code = r.getResultCode();
            if (code != Activity.RESULT_OK) {
                return;
            }
            Intent data = r.getData();
            if (data == null) {
                return;
            }
            phonePrefix = data.getStringExtra("LOCATION_PREFIX");
            // The label is updated only once onIdlePrepare has bound it. phonePrefix is stored
            // either way and is used by the next request.
            if (null != tv_area_code) {
                tv_area_code.setText("+" + phonePrefix);
            }
        });
    }
}
