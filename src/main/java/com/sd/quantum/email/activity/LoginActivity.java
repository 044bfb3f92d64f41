/*
 * Runs a phone-number and SMS-code login screen. The user enters a phone number and requests a
 * code, which starts a countdown on the code button. The user then logs in, and a server reply of
 * job "4001" turns the same phone and code into a registration request. A successful login or
 * registration stores the token in preferences and as a LocalUser row, then routes by account
 * binding state. The timer fields `lastTime`, `surplusTime`, `handleTimer` and `handleTask` are
 * shared between the verify-code callback, the countdown task and `onDestroy`, and public static
 * helpers expose this private state and these steps to other code.
 */
package com.sd.quantum.email.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.auth.Register;
import com.sd.quantum.email.auth.VerifyCode;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalUser;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.ClauseSpan;
import unnamed.LanguageUtil;
import unnamed.SimpleTextWatcher;
import unnamed.ThemeColorUtil;
import unnamed.TipPopupUtil;
import unnamed.UuidUtil;

public class LoginActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etCode;
    private ImageView ivPhoneClear;
    private ImageView ivCodeClear;
    private TextView tvMsgCountDown;
    private MaterialCheckBox checkBox;
    private TextView tvLogin;
    private View vMask;
    private View vPhoneLine;
    private View vCodeLine;
    /**
     * Dispatches every tappable view by id. While the clause checkbox is unchecked, `vMask` is
     * visible, and tapping it only shows the "agree to the agreement" tip.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_number_clear: {
                    etPhone.setText("");
                }
                break;
                case R.id.iv_code_clear: {
                    etCode.setText("");
                }
                break;
                case R.id.tv_msg_count_down: {
                    getVerifyCode();
                }
                break;
                case R.id.tv_login: {
                    doLogin();
                }
                break;
                case R.id.v_login_mask: {
                    TipPopupUtil.showTip(LoginActivity.this, vMask, "请同意协议", 2000);
                }
                break;
            }

        }
    };
    private TextView tvPhoneTips;
    private TextView tvCodeTips;
    private TextView tvClauseTitle;

    /**
     * 验证码有效期为5分钟
     */
    private long validPeriod = 5 * 60 * 1000;
    /**
     * Epoch milliseconds at which the last code request succeeded; the countdown measures elapsed
     * time from this value.
     */
    private long lastTime;
    /**
     * Milliseconds left in the code's validity window, recomputed on each countdown tick.
     */
    private long surplusTime = 0;
    /**
     * At most one timer and task exist at a time, because `setTimer` clears any previous pair
     * before creating a new one.
     */
    private Timer handleTimer;
    private TimerTask handleTask;

    /**
     * 登录
     */
    private void doLogin() {
        // Validation runs in order: empty phone, then phone format, then empty code. Each failure
        // shows one inline tip and returns before any request is made.
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showTips(1, "请填写电话号码");
            return;
        }
        if (!AddressNameUtil.isValidPhone(phone)) {
            showTips(1, "电话号码格式不正确");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showTips(2, "请输入验证码");
            return;
        }
        // The dialog stays up until one of the callbacks below dismisses it.
        showProgressDialog2(LoginActivity.this, "登陆中,请稍候", false, false);
        CodeLogin.doLogin(phone, code,
                "qmail-android",
                "v" + LanguageUtil.getAppVersion(LoginActivity.this),
                new CodeLogin.CodeLoginCallBack() {
                    @Override
                    public void failed(String msg, String job) {
                        LoginActivity.this.dismissProgressDialog(true);
                        // Job "4001" is not shown as an error. Instead, the same phone and code
                        // are sent on to registration, so a first-time number registers and logs
                        // in in one step.
                        if ("4001".equals(job)) {
                            triggerRegister(LoginActivity.this,phone,code);
                        } else {
                            TipPopupUtil.showTip(LoginActivity.this, etPhone, msg, 2000);
                        }
                    }

                    @Override
                    public void success(String accessToken) {
                        LoginActivity.this.dismissProgressDialog(true);
                        // Routes through `onLoginSuccess`, which posts its work to the UI thread.
                        triggerLoginSuccess(LoginActivity.this,phone,accessToken);
                    }
                });
    }
    /**
     * Registers with a phone and code already used in `doLogin`, and ends the same way as a login,
     * via `triggerLoginSuccess` with the new token.
     */
    private void doRegister(String phone,String code) {
        showProgressDialog2(LoginActivity.this, "正在注册，请稍候", false, true);
        Register.register(phone, code, "qmail-android", "v" + LanguageUtil.getAppVersion(LoginActivity.this),
                new Register.RegisterCallBack() {
                    @Override
                    public void failed(String msg) {
                        LoginActivity.this.dismissProgressDialog(true);
                        TipPopupUtil.showTip(LoginActivity.this, etPhone, msg, 2000);
                    }

                    @Override
                    public void success(String accessToken) {
                        LoginActivity.this.dismissProgressDialog(true);
                        triggerLoginSuccess(LoginActivity.this, phone, accessToken);
                    }
                });
    }

    /**
     * Requests an SMS code after the same phone checks as login, plus the clause checkbox. The
     * countdown only starts in the success callback, so a failed request leaves the button usable.
     */
    private void getVerifyCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showTips(1, "请填写电话号码");
            return;
        }
        if (!AddressNameUtil.isValidPhone(phone)) {
            showTips(1, "电话号码格式不正确");
            return;
        }
        if (!checkBox.isChecked()) {
            showMessage("请同意协议", false);
            return;
        }
        // Hides the keyboard only when one of the two inputs holds focus.
        if (etPhone.hasFocus() || etCode.hasFocus()) {
            hideKeyboard();
        }
        showProgressDialog2(LoginActivity.this, "中,请稍后", false, false);
        VerifyCode.get(phone, "qmail-android", "v" + LanguageUtil.getAppVersion(LoginActivity.this),
                new VerifyCode.VerifyCodeCallBack() {
                    @Override
                    public void failed(String msg) {
                        // Both callbacks post their UI work through `runOnUiThread` before
                        // touching the dialog and tips.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.this.dismissProgressDialog(true);
                                TipPopupUtil.showTip(LoginActivity.this, etPhone, msg, 2000);
                            }
                        });
                    }
                    @Override
                    public void success() {
                        // `lastTime` must be set before `startTimer`, because `setTimer` derives
                        // the remaining time from it; with a stale value, the timer could decide
                        // the period has already expired and never schedule.
                        lastTime = new Date().getTime();
                        startTimer(LoginActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.this.dismissProgressDialog(true);
                                TipPopupUtil.showTip(LoginActivity.this, etPhone, "验证码已发送，5分钟内有效", 2000);
                                // The countdown only toggles clickable. This enabled flag stays
                                // false until validPhone runs again, on a phone edit,
                                // onIdleFinish or when the countdown ends.
                                tvMsgCountDown.setEnabled(false);
                            }
                        });

                    }
                });
    }

    private void onLoginSuccess(String phone, String token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Switches LitePal to its default database before the user rows are written.
                LitePal.useDefault();
                SharePreferenceUtil.setAccountToken(LoginActivity.this, token);
                SharePreferenceUtil.setUserAccount(LoginActivity.this, phone);
                // Deletes any existing rows for this phone before saving, so each account keeps a
                // single LocalUser row. That row carries the latest token and a newly generated
                // uuid.
                LitePal.deleteAll(LocalUser.class, "user_account=?", phone);
                new LocalUser()
                        .setUser_account(phone)
                        .setToken(token)
                        .setUuid(UuidUtil.generate())
                        .save();

                // Unbound accounts get `showIllegalDialog` (via `routeToProfileSetup`); bound
                // accounts get `restoreSession` (via `routeToMain`).
                if (!UuidUtil.isAccountBound(phone)) {
                    routeToProfileSetup(LoginActivity.this, phone);
                } else {
                    routeToMain(LoginActivity.this, phone);
                }
            }
        });

    }

    /**
     * Builds a three-part clause line, so `args` needs at least three strings. With the strings
     * passed from `onIdlePrepare` (lengths 7, 8 and 10), `clickStartIdx` is 7 and `clickEndIdx` is
     * 15. The plain colour then covers 0..7, the first agreement covers 7..15 and the second
     * covers 15..25.
     */
    private void setTextSpan(Context context, int normalColor, TextView textView, String... args) {
        int clickStartIdx = args[0].length();
        int clickEndIdx = clickStartIdx + args[1].length();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(normalColor);//颜色
        SpannableStringBuilder spanString = new SpannableStringBuilder(args[0] + args[1] + args[2]);
        // Both clause spans use `primaryColor`, and each is given a different agreement activity
        // class.
        ClauseSpan clickSpan1 = new ClauseSpan(context, primaryColor, UserServiceAgreementActivity.class);
        ClauseSpan clickSpan2 = new ClauseSpan(context, primaryColor, PersonInfoProtectActivity.class);
        spanString.setSpan(colorSpan, 0, clickStartIdx,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(clickSpan1, clickStartIdx, clickEndIdx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(clickSpan2, clickEndIdx, clickEndIdx + args[2].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spanString);
        // The transparent highlight stops the pressed span from being painted with a background.
        // `LinkMovementMethod` delivers taps on the text to the spans.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Starts the per-second countdown on the code button from the time left since `lastTime`.
     * Example: a code sent 2 s ago gives 300000 - 2000 = 298000 ms, shown as "298S".
     */
    private void setTimer() {
        clearTimer();
        surplusTime = validPeriod - (new Date().getTime() - lastTime);
        // With one second or less left, no timer is scheduled and the button keeps its current
        // text.
        if (surplusTime <= 1000) {
            return;
        }
        handleTimer = new Timer();
        handleTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recomputes from the clock on each tick instead of decrementing, so the
                        // label follows real time even if ticks are delayed. Integer division
                        // shows 1999 ms as "1S", and anything below 1000 ms ends the countdown.
                        surplusTime = validPeriod - (new Date().getTime() - lastTime);
                        if (surplusTime / 1000 > 0) {
                            tvMsgCountDown.setText((surplusTime / 1000) + "S");
                            tvMsgCountDown.setClickable(false);
                        } else {
                            tvMsgCountDown.setText("获取验证码");
                            tvMsgCountDown.setClickable(true);
                            // `validPhone` re-enables the button only if the current phone is
                            // valid. The timer is then cancelled from inside its own task.
                            validPhone();
                            stopTimer(LoginActivity.this);
                        }
                    }
                });
            }
        };
        // First tick after 50 ms, then every 500 ms. Half-second ticks let the whole-second label
        // change close to each real second boundary.
        handleTimer.schedule(handleTask, 50, 500);
    }

    /**
     * Cancels and drops the current task and timer. It does nothing when they are already null, so
     * it can be called repeatedly, as `setTimer` and `onDestroy` do.
     */
    private void clearTimer() {
        if (handleTask != null) {
            handleTask.cancel();
            handleTask = null;
        }
        if (handleTimer != null) {
            handleTimer.cancel();
            handleTimer = null;
        }
    }

    /**
     * Type 1 targets the phone tip and type 2 the code tip. Showing one hides the other, and any
     * other type changes nothing. A tip's text is cleared when its field's focus changes.
     */
    private void showTips(int inputType, String tips) {
        switch (inputType) {
            case 1:
                tvPhoneTips.setText(tips);
                tvPhoneTips.setVisibility(View.VISIBLE);
                tvCodeTips.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvCodeTips.setText(tips);
                tvCodeTips.setVisibility(View.VISIBLE);
                tvPhoneTips.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up in `onIdlePrepare`, not here, so every view field is null
        // until that runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no further ticks post UI updates after the activity is destroyed.
        clearTimer();
        super.onDestroy();
    }

    /**
     * Sets the code button's look and enabled state from the phone format: grey and disabled when
     * invalid, theme colour and enabled when valid. It runs on each phone edit, at the end of the
     * countdown, and in `onIdleFinish`.
     */
    private void validPhone() {
        String phone = etPhone.getText().toString().trim();
        if (!AddressNameUtil.isValidPhone(phone)) {
            tvMsgCountDown.setTextColor(0xffb4b4b4);
            tvMsgCountDown.setEnabled(false);
        } else {
            tvMsgCountDown.setTextColor(ThemeColorUtil.getPrimaryColor(LoginActivity.this));
            tvMsgCountDown.setEnabled(true);
        }
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        // The layout must be inflated before any `findViewById` below, or the lookups return null.
        setContentView(R.layout.activity_login);
        tvClauseTitle = findViewById(R.id.tv_clause_title);
        // A failure while building the clause text is caught, so the rest of the screen setup
        // still runs.
        try {
            setTextSpan(LoginActivity.this, Color.BLACK, tvClauseTitle, "我已阅读并同意", "《用户服务协议》", "《个人信息保护协议》");
        } catch (Exception e) {
            e.printStackTrace();
        }

        etPhone = findViewById(R.id.et_phone_number);
        etCode = findViewById(R.id.et_verify_code);
        ivPhoneClear = findViewById(R.id.iv_number_clear);
        ivCodeClear = findViewById(R.id.iv_code_clear);
        tvMsgCountDown = findViewById(R.id.tv_msg_count_down);
        checkBox = findViewById(R.id.cb_confirm_clause);
        tvLogin = findViewById(R.id.tv_login);
        vMask = findViewById(R.id.v_login_mask);
        vPhoneLine = findViewById(R.id.v_number_line);
        vCodeLine = findViewById(R.id.v_code_line);
        tvPhoneTips = findViewById(R.id.tv_phone_tips);
        tvCodeTips = findViewById(R.id.tv_code_tips);
        vMask.setOnClickListener(clickListener);
        ivPhoneClear.setOnClickListener(clickListener);
        ivCodeClear.setOnClickListener(clickListener);
        tvMsgCountDown.setOnClickListener(clickListener);
        tvLogin.setOnClickListener(clickListener);

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused field gets a `primaryColor` underline, and an unfocused one goes grey.
                vPhoneLine.setBackgroundColor(hasFocus ? primaryColor : 0xffb4b4b4);
                tvPhoneTips.setText("");
            }
        });
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                vCodeLine.setBackgroundColor(hasFocus ? primaryColor : 0xffb4b4b4);
                tvCodeTips.setText("");
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mask is shown exactly while the box is unchecked.
                vMask.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        // After each phone edit, the clear icon is shown only for non-blank text, and the code
        // button's state is refreshed.
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (null == s) {
                    ivPhoneClear.setVisibility(View.GONE);
                    return;
                }
                String t = s.toString().trim();
                if (TextUtils.isEmpty(t)) {
                    ivPhoneClear.setVisibility(View.GONE);
                } else {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                }
                validPhone();
            }
        });
        etCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (null == s) {
                    ivCodeClear.setVisibility(View.GONE);
                    return;
                }
                String t = s.toString().trim();
                if (TextUtils.isEmpty(t)) {
                    ivCodeClear.setVisibility(View.GONE);
                } else {
                    ivCodeClear.setVisibility(View.VISIBLE);
                }
            }
        });
        etPhone.requestFocus();
        // The checked-change listener does not fire for the box's initial state, so the mask is
        // synced here once.
        if (checkBox.isChecked()) {
            vMask.setVisibility(View.GONE);
        }
        try {
            // Places the cursor after any prefilled phone text; a failure here is ignored.
            etPhone.setSelection(etPhone.getText().toString().length());
        } catch (Exception e) {
        }
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // Sets the code button's initial enabled state and colour from whatever phone text is
        // present.
        validPhone();
    }

    /**
     * The static helpers below give other code access to private views, timer state and actions.
     * Each one delegates straight to the given instance.
     */
    public static void routeToMain(LoginActivity activity, String account) {
        activity.restoreSession(account);
    }

    public static void routeToProfileSetup(LoginActivity activity, String account) {
        activity.showIllegalDialog(account);
    }

    public static EditText getEtPhone(LoginActivity instance) {
        return instance.etPhone;
    }

    public static EditText getEtCode(LoginActivity instance) {
        return instance.etCode;
    }

    public static View getVPhoneLine(LoginActivity instance) {
        return instance.vPhoneLine;
    }

    /**
     * Returns the same `primaryColor` that `getCodeActiveColor` returns.
     */
    public static int getPhoneActiveColor(LoginActivity instance) {
        return instance.primaryColor;
    }

    public static View getVCodeLine(LoginActivity instance) {
        return instance.vCodeLine;
    }

    public static int getCodeActiveColor(LoginActivity instance) {
        return instance.primaryColor;
    }

    public static TextView getTvCodeTips(LoginActivity instance) {
        return instance.tvCodeTips;
    }

    public static TextView getTvPhoneTips(LoginActivity instance) {
        return instance.tvPhoneTips;
    }

    public static View getVMask(LoginActivity instance) {
        return instance.vMask;
    }

    public static TextView getTvMsgCountDown(LoginActivity instance) {
        return instance.tvMsgCountDown;
    }

    /**
     * `lastTime` and `surplusTime` are shared with the countdown. Changing them while it runs
     * alters the next tick's label and when it stops.
     */
    public static long getLastTime(LoginActivity instance) {
        return instance.lastTime;
    }

    public static void refreshPhoneState(LoginActivity instance) {
        instance.validPhone();
    }

    public static long getValidPeriod(LoginActivity instance) {
        return instance.validPeriod;
    }

    public static void setLastTime(LoginActivity instance, long lastTime) {
        instance.lastTime = lastTime;
    }

    public static long getSurplusTime(LoginActivity instance) {
        return instance.surplusTime;
    }

    public static void setSurplusTime(LoginActivity instance, long surplusTime) {
        instance.surplusTime = surplusTime;
    }

    /**
     * Stops the countdown without restoring the button text or clickable state.
     */
    public static void stopTimer(LoginActivity instance) {
        instance.clearTimer();
    }

    public static ImageView getIvPhoneClear(LoginActivity instance) {
        return instance.ivPhoneClear;
    }

    public static ImageView getIvCodeClear(LoginActivity instance) {
        return instance.ivCodeClear;
    }

    public static void triggerLogin(LoginActivity instance) {
        instance.doLogin();
    }

    /**
     * Called from the login failure callback when the job is "4001".
     */
    public static void triggerRegister(LoginActivity instance, String phone, String code) {
        instance.doRegister(phone, code);
    }

    public static void triggerGetVerifyCode(LoginActivity instance) {
        instance.getVerifyCode();
    }

    public static void triggerLoginSuccess(LoginActivity instance,String phone,String token) {
        instance.onLoginSuccess(phone,token);
    }

    /**
     * Called from the verify-code success callback, after `lastTime` has been set.
     */
    public static void startTimer(LoginActivity instance) {
        instance.setTimer();
    }
}
