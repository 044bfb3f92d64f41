/*
 * Drives the screen where a user enters the SMS verification code sent to a phone number, then
 * logs in, or registers and logs in. onIdlePrepare binds the views and sets up text watchers on
 * one free-form code field and on the per-digit boxes inside ll_code_container; those watchers
 * show or hide vLoginMask. onIdleFinish reads the phone number from the intent and starts a
 * 300-second countdown that keeps the resend label disabled. Login reads only et_new_code; a
 * "4001" failure registers with the same code, joins an organization, then persists the session.
 * The private static helpers forward to instance methods, so server callbacks reach the activity
 * through them.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.auth.Register;
import com.sd.quantum.email.auth.VerifyCode;
import com.sd.quantum.email.event.SmsVCode;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalUser;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.UuidUtil;
import unnamed.ToastUtil;
import unnamed.SimpleTextWatcher;

/**
 *注册登录页面
 *
 */
public class RegisterLoginActivity extends BaseActivity {
    /**
     * Views bound in onIdlePrepare; onIdleFinish and the timer use them, so they must be bound
     * first.
     */
    private TextView tvPhoneNumber;
    private View vLoginMask;
    private TextView tvMsgCountDown;
    private LinearLayout llCodeContainer;
    /**
     * Per-digit code boxes, collected in layout order; the focus logic (findNext, findPre,
     * isFilled, onVerifyCodeIn) only acts when the list holds exactly four entries.
     */
    public List<EditText> codeInputs = new ArrayList<>();
    private TextView tvRegisterLogin;
    private ImageView ivCodeBack;
    private EditText et_new_code;//验证码

    /**
     * Index into codeInputs of the box treated as current, from 0 to 3; findNext and findPre move
     * it before focus actually changes, and resetFocus or getHasFocus resync it from real focus.
     */
    private int editPosition = 0;


    /**
     * Empty until onIdleFinish copies the "PHONE_NUMBER_KEY" intent extra; every login, register
     * and code request sends this value.
     */
    private String phone = "";

    //下次请求验证码时间在300S之后
    private long validPeriod = 300000;   //有效期5分钟
    /**
     * Milliseconds left in the countdown, validPeriod minus the time elapsed since lastTime; it is
     * recomputed on each timer tick.
     */
    private long surplusTime = 0;   //剩余时间
    //计时器
    private TimerTask handleTask; //任务计时器
    /**
     * Background timer that drives the countdown; clearTimer cancels it and nulls it, and setTimer
     * replaces it.
     */
    private Timer handleTimer;   //计时器
    private long lastTime; //倒计时起始时间

    /**
     * Binds views and click listeners and installs the code-entry watchers; clearing codeInputs
     * first keeps a repeated call from listing each box twice.
     */
    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_register_login);
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        vLoginMask = findViewById(R.id.v_login_mask);
        tvMsgCountDown = findViewById(R.id.tv_msg_count_down);
        llCodeContainer = findViewById(R.id.ll_code_container);
        tvRegisterLogin = findViewById(R.id.tv_register_login);
        ivCodeBack = findViewById(R.id.iv_code_back);
        et_new_code = findViewById(R.id.et_new_code);//验证码不强制设置6位
        tvRegisterLogin.setOnClickListener(this);
        tvMsgCountDown.setOnClickListener(this);
        ivCodeBack.setOnClickListener(this);

        codeInputs.clear();

        //验证码输入
        SpannableString ss = new SpannableString(getResources().getString(R.string.login_enter_verification));
        // 20 dip size applied to the whole hint, so the hint keeps this size whatever text size
        // the field uses.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_new_code.setHint(new SpannedString(ss));


        et_new_code.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimmed text of length 4 or 6 hides the mask; empty or any other length shows
                // it, so "12345" leaves it visible.
                String s1 = s.toString().trim();
                if (!TextUtils.isEmpty(s1))
                    if (s1.length() == 4 || s1.length() == 6)
                    {
                        vLoginMask.setVisibility(View.GONE);
                        return;
                    }
                vLoginMask.setVisibility(View.VISIBLE);
            }
        });



        // Only EditText children are kept, so other views in the container do not shift the
        // indices.
        for (int i = 0; i < llCodeContainer.getChildCount(); i++) {
            View child = llCodeContainer.getChildAt(i);
            if (child instanceof EditText)
            {
                final EditText codeInput = (EditText) child;
                codeInputs.add(codeInput);
            }

        }
        for (int i = 0; i < codeInputs.size(); i++) {
            codeInputs.get(i).addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    // Syncs editPosition to the focused box before findNext or findPre move it
                    // from there.
                    resetFocus();
                    String code = s.toString().trim();
                    int length = code.length();
                    if (length == 1)
                    {
                        EditText next = findNext();
                        if (next != null)
                        {
                            next.requestFocus();
                            next.setSelection(0);
                        }
                    }
                    else if (length == 2)  //长度为两位 说明连续输入  把第二位移到下一个输入框
                    {
                        EditText nextCode = findNext();
                        if (nextCode != null)
                        {
                            nextCode.setText(code.substring(1, 2));
                            nextCode.setSelection(1);
                        }
                        s.delete(1, 2);
                    }else if (length == 0)   //只剩0位 说明删除完毕  选中前一个输入框
                    {
                        EditText pre = findPre();
                        if (pre != null)
                        {
                            pre.requestFocus();
                            String content = pre.getText().toString().trim();
                            pre.setSelection(content.length());
                        }
                    }
                    // Runs after every edit to any digit box, so the mask reflects whether all
                    // four are non-empty at that moment.
                    if (isFilled())
                    {
                        vLoginMask.setVisibility(View.GONE);
                    }else
                    {
                        vLoginMask.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Fires a click on the first digit box once setup is done.
        if (codeInputs.size() > 0)
        {
            codeInputs.get(0).performClick();
        }



    }

    /**
     * Reads the target phone number and shows it after the sent notice; the countdown starts right
     * away, so the resend label is disabled as soon as the screen opens.
     */
    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        phone = getIntent().getStringExtra("PHONE_NUMBER_KEY");
        tvPhoneNumber.setText(getResources().getString(R.string.login_verification_sent) + "  " + phone);

        // The countdown starts as soon as the screen opens. requestCode restarts it after a
        // successful request.
        setTimer();
    }


    //控件焦点切换逻辑
    private EditText findNext() {
        // Advances editPosition and returns that box, e.g. from 2 it returns box 3 and sets 3; on
        // the last box, or with any count other than four, it returns null and leaves the index
        // alone.
        if (editPosition != 3 && codeInputs.size() == 4) { //不在最后一个输入框并且有四个输入框
            return codeInputs.get(++editPosition);
        }
        return null;
    }

    private EditText findPre() {
        // Mirror of findNext: steps editPosition back and returns that box, or null at index 0 or
        // with any count other than four.
        if (editPosition != 0 && codeInputs.size() == 4) {
            return codeInputs.get(--editPosition);
        }
        return null;
    }


    private EditText getHasFocus() {
        // Returns the first focused box and records its index, or null when no box has focus.
        for (int i = 0; i < codeInputs.size(); i++) {
            EditText editText = codeInputs.get(i);
            if (editText.hasFocus()) {
                editPosition = i;//同时更新输入框位置
                return editText;
            }
        }
        return null;
    }


    //拼接四个输入框中的验证码
    private String collectCode() {
        // Joins the trimmed text of each box in order, so "1", "2", "", "4" gives "124".
        String code = "";
        for (int i = 0; i < codeInputs.size(); i++) {
            code = code + codeInputs.get(i).getText().toString().trim();
        }
        return code;
    }


    private void resetFocus() {
        // Like getHasFocus but returns nothing; with no box focused editPosition keeps its old
        // value.
        for (int i = 0; i < codeInputs.size(); i++) {
            EditText editText = codeInputs.get(i);
            if (editText.hasFocus()) {
                editPosition = i;//更新输入框位置
            }
        }
    }


    private boolean isFilled()
    {
        // True only when there are exactly four boxes and none is empty after trimming.
        if (codeInputs.size() != 4)
            return false;
        for (EditText view : codeInputs) {
            String content = view.getText().toString().trim();
            if (TextUtils.isEmpty(content))
                return false;
        }
        return true;
    }

    /**
     * On key-up of Delete in an empty focused digit box, focus steps back one box, so pressing
     * Delete repeatedly walks back through the digits. The event always goes on to the default
     * dispatch as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            EditText cur = getHasFocus();
            if (cur == null)
            {
                return super.dispatchKeyEvent(event);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
            {
                String content = cur.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                {
                    EditText pre = findPre();
                    if (pre != null)
                    {
                        pre.requestFocus();
                    }
                }
            }
        }


        return super.dispatchKeyEvent(event);
    }


    /**
     * Routes clicks from the three views bound in onIdlePrepare: resend label, login button and
     * back icon.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_msg_count_down)//获取验证码
        {
            // Reachable only once the countdown has re-enabled the label's clicks.
            requestCode();
        }
        else if (id == R.id.tv_register_login)
        {
            doLogin();
        }
        else if (id == R.id.iv_code_back)
        {
            finish();
        }
    }

    private void doLogin() {

        // Only et_new_code is read here; the per-digit boxes are not used for login.
        String new_code = "";
        if (et_new_code != null)
            new_code = et_new_code.getText().toString().trim();


        if (TextUtils.isEmpty(new_code)) {
            ToastUtil.showToast(RegisterLoginActivity.this, getResources().getString(R.string.login_verification_not_empty) );
            return;
        }

        // Codes of 4 or 6 characters are accepted, the same lengths that hide the mask in the
        // et_new_code watcher.
        if (new_code.length() != 4  && new_code.length() != 6) {
            ToastUtil.showToast(RegisterLoginActivity.this, getResources().getString(R.string.login_correct_verification) );
            return;
        }

        //登录
        showProgressDialog2(RegisterLoginActivity.this, getResources().getString(R.string.login_tip_seven), false, false);
        // Version name prefixed with "v", sent with a fixed client string on every server call in
        // this class.
        String ver = "v" + LanguageUtil.getVersionName(RegisterLoginActivity.this);
        // Final copy so the failure callback can pass the same code on to registration.
        final String code = new_code;
        CodeLogin.doLogin(phone, new_code, "qmail-android", ver, new CodeLogin.CodeLoginCallBack() {
            @Override
            public void failed(final String errString, String id) {
                hideLoginFailedProgress(RegisterLoginActivity.this, true);
                // "4001" starts registration with the same phone and code, "4002" and "5001" show
                // their own messages, and any other id shows a generic failure.
                if ("4001".equals(id)) {  //注册
                    startRegister(RegisterLoginActivity.this, getPhone(RegisterLoginActivity.this), code);
                } else if ("4002".equals(id)) {  //验证码错误
                    showVerificationError(RegisterLoginActivity.this, getResources().getString(R.string.login_verification_err), true);
                } else if ("5001".equals(id)) {  //网络错误
                    showNetworkError(RegisterLoginActivity.this, getResources().getString(R.string.common_network_connect_err), true);
                } else {
                    showLoginFailure(RegisterLoginActivity.this, getResources().getString(R.string.login_phone_verification_err), true);
                }
            }

            @Override
            public void success(String accountToken) {
                hideLoginSuccessProgress(RegisterLoginActivity.this, true);
                // The token goes to onLoginSuccess, which stores it and opens the next screen.
                handleLoginSuccess(RegisterLoginActivity.this, getPhone(RegisterLoginActivity.this), accountToken);
            }
        });
    }

    /**
     * 验证码输入回调
     */

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(SmsVCode codeEvent) {
        // Sticky main-thread subscription, so an event posted before registration is still
        // delivered; the event's `a` value is handed on unchanged.
        String code = codeEvent.a;
        onVerifyCodeIn(code);
    }
    /**
     * Acts only on exactly four ASCII digits and four boxes, e.g. "0427" puts one digit in each
     * box; "04a7" or a 6-digit code is ignored. Each setText fires that box's watcher, which moves
     * focus along.
     */
    private void onVerifyCodeIn(String code) {
        if (!TextUtils.isEmpty(code) && code.length() == 4) {
            if (code.matches("[0-9]{4}")) {
                if (codeInputs != null && codeInputs.size() == 4) {
                    for (int i = 0; i < 4; i++) {
                        codeInputs.get(i).setText(String.valueOf(code.charAt(i)));
                    }
                }
            }
        }
    }


    /**
     * 注册功能
     */
    private void doRegister(String phone, String code) {
        // Registers with the code the login attempt just used; on success the dialog is hidden and
        // the organization join starts with the returned token.
        showProgressDialog2(RegisterLoginActivity.this, getResources().getString(R.string.login_registering), false, true);
        String ver = "v" + LanguageUtil.getVersionName(RegisterLoginActivity.this);
        Register.register(phone, code, "qmail-android", ver, new Register.RegisterCallBack() {
            @Override
            public void failed(String errString) {
                hideLoginProgress(RegisterLoginActivity.this, true);
                showRegisteringError(RegisterLoginActivity.this, getResources().getString(R.string.login_registering_err), true);
            }

            @Override
            public void success(String accountToken) {
                hideRegisterProgress(RegisterLoginActivity.this, true);
                startJoinOrganization(RegisterLoginActivity.this, accountToken);
            }
        });


    }

    /**
     * 注册成功后加入组织
     */
    private void joinOrganization(final String token) {
        // Both branches continue to onLoginSuccess with the registration token, so a failed join
        // only adds an error message; the token passed to success is not used.
        Register.joinOrg(token, new Register.JoinOrgCallBack() {
            @Override
            public void failed(String errString) {
                showJoinError(RegisterLoginActivity.this, FolderUtils.getStringById(R.string.login_join_err), true);
                handleLoginSuccess(RegisterLoginActivity.this, getPhone(RegisterLoginActivity.this), token);
            }

            @Override
            public void success(String accountToken) {
                handleLoginSuccess(RegisterLoginActivity.this, getPhone(RegisterLoginActivity.this), token);

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so its task cannot post label updates to a destroyed
        // activity.
        clearTimer();
        super.onDestroy();
    }

    //请求短信验证码
    public void requestCode() {
        // Callbacks are posted to the UI thread before touching dialogs or views; only a
        // successful request restarts the countdown.
        String ver = "v" + LanguageUtil.getVersionName(RegisterLoginActivity.this);
        showProgressDialog2(RegisterLoginActivity.this, getResources().getString(R.string.login_tip_five), false, false);
        VerifyCode.get(phone, "qmail-android", ver, new VerifyCode.VerifyCodeCallBack() {
            @Override
            public void failed(final String errString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         hideCodeFailedProgress(RegisterLoginActivity.this, true);
                         showCodeRequestFailure(RegisterLoginActivity.this, getResources().getString(R.string.login_phone_verification_err), true);
                    }
                });
            }

            @Override
            public void success() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCodeRequestProgress(RegisterLoginActivity.this, true);
                        showCodeSentTip(RegisterLoginActivity.this, getResources().getString(R.string.login_tip_six), true);
                        setTimer();
                    }
                });
            }
        });
    }



    //计时功能
    private void setTimer() {
        // lastTime is set just before the subtraction, so surplusTime starts at about the full
        // 300000 ms and the 1000 ms check passes.
        lastTime = new Date().getTime();
        //判断剩余时间，若大于一秒，则说明在有效期内  则开始调用定时器
        clearTimer();//在计算前先清除一下定时器，确保只有一个定时器在运行
        surplusTime = (validPeriod - (new Date().getTime() - lastTime));

        if (surplusTime <= 1000)
            return;
        handleTimer = new Timer();
        handleTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread runs this task, so the label update is posted to the UI thread.
                RegisterLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        surplusTime = validPeriod - (new Date().getTime() - lastTime);

                        // Whole seconds left: with 299,600 ms remaining the label shows 299S. Once
                        // fewer than 1000 ms remain the quotient is 0, so the label resets,
                        // becomes clickable again and the timer stops itself.
                        if ((surplusTime / 1000) > 0) {
                            tvMsgCountDown.setText( getResources().getString(R.string.login_reacquire) + "  " +(surplusTime / 1000) + "S");
                            tvMsgCountDown.setClickable(false);
                        } else {  //取消定时器
                            tvMsgCountDown.setText(getResources().getString(R.string.login_get_code));
                            tvMsgCountDown.setClickable(true);
                            clearTimer();
                        }
                    }
                });
            }
        };

        // First tick after 50 ms, then every 500 ms, so the displayed second changes at most half
        // a second late.
        handleTimer.schedule(handleTask, 50, 500);

    }

    private void clearTimer() {
        // Cancels and nulls the task and the timer; when both are null, a second call does
        // nothing.
        if (handleTask != null) {
            handleTask.cancel();
            handleTask = null;
        }
        if (handleTimer != null) {
            handleTimer.cancel();
            handleTimer = null;
        }
    }

    private void onLoginSuccess(String phone, String accountToken){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Switches LitePal to the default database before the LocalUser rows below are
                // written.
                LitePal.useDefault();
                //存token
                SharePreferenceUtil.setAccountToken(RegisterLoginActivity.this, accountToken);
                SharePreferenceUtil.setUserAccount(RegisterLoginActivity.this, phone);
                SharePreferenceUtil.setLoginAgain(RegisterLoginActivity.this, false);
                //存账户

                LitePal.deleteAll(LocalUser.class, "user_account=?", phone);
                // Existing rows for this account are deleted first, so after this save this path
                // leaves one LocalUser row per phone, with a freshly generated uuid.
                new LocalUser()
                        .setUser_account(phone)
                        .setToken(accountToken)
                        .setUuid(UuidUtil.generateUuid())
                        .save();
                // Without an account uuid for this phone, showIllegalDialog is shown in place of
                // restoreSession.
                if (!UuidUtil.hasAccountUuid(phone)) {
                    promptNewAccount(RegisterLoginActivity.this,phone);
                    return;
                }

                openMainScreen(RegisterLoginActivity.this,phone);

            }
        });


    }


    /**
     * Static forwarders below take the activity as their first argument and call the matching
     * instance method or read the matching field.
     */
    private static void openMainScreen(RegisterLoginActivity self,String phone) {
        self.restoreSession(phone);
    }

    private static void promptNewAccount(RegisterLoginActivity self,String phone) {
        self.showIllegalDialog(phone);
    }

    private static void showCodeRequestFailure(RegisterLoginActivity self,String s, boolean b) {

        self.showMessage(s,b);
    }

    private static void showCodeSentTip(RegisterLoginActivity self,String s, boolean b) {
        self.showMessage(s,b);
    }

    private static void startRegister(RegisterLoginActivity self,String phone, String code) {

        self.doRegister(phone,code);
    }

    private static void hideLoginProgress(RegisterLoginActivity self,boolean b) {

        self.dismissProgressDialog(b);
    }

    private static void showRegisteringError(RegisterLoginActivity self,String s, boolean b) {

        self.showMessage(s,b);
    }

    private static void hideRegisterProgress(RegisterLoginActivity self,boolean b) {

        self.dismissProgressDialog(b);
    }

    private static void startJoinOrganization(RegisterLoginActivity self,String token) {
        self.joinOrganization(token);
    }

    private static void showJoinError(RegisterLoginActivity self,String s, boolean b) {

        self.showMessage(s,b);
    }

    private static void hideCodeRequestProgress(RegisterLoginActivity self,boolean b) {
        self.dismissProgressDialog(b);
    }

    private static void handleLoginSuccess(RegisterLoginActivity self,String phone, String token) {
        self.onLoginSuccess(phone, token);
    }

    private static void hideCodeFailedProgress(RegisterLoginActivity self,boolean b) {

        self.dismissProgressDialog(b);
    }

    /**
     * Accessors for the countdown fields, returning the current values without recomputing.
     */
    private static long getLastTime(RegisterLoginActivity self) {

        return self.lastTime;
    }

    private static long getValidPeriod(RegisterLoginActivity self) {

        return self.validPeriod;
    }

    private static String getPhone(RegisterLoginActivity self) {

        return self.phone;
    }

    private static long getSurplusTime(RegisterLoginActivity self) {

        return self.surplusTime;
    }

    /**
     * Same as clearTimer: cancels and clears the countdown timer.
     */
    private static void cancelTimer(RegisterLoginActivity self) {

        self.clearTimer();
    }

    private static TextView getTvMsgCountDown(RegisterLoginActivity self) {

        return self.tvMsgCountDown;
    }

    private static void setSurplusTime(RegisterLoginActivity self, long l) {

        self.surplusTime = l;
    }

    private static void showLoginFailure(RegisterLoginActivity self,String s, boolean b) {

        self.showMessage(s,b);
    }

    private static void showNetworkError(RegisterLoginActivity self,String s, boolean b) {

        self.showMessage(s,b);
    }

    private static void showVerificationError(RegisterLoginActivity self,String s, boolean b) {
        self.showMessage(s,b);
    }

    private static void hideLoginSuccessProgress(RegisterLoginActivity self,boolean b) {

        self.dismissProgressDialog(b);
    }

    private static void hideLoginFailedProgress(RegisterLoginActivity self,boolean b) {
        self.dismissProgressDialog(b);
    }

    /**
     * These forward to the focus helpers, so they advance or rewind editPosition just as findNext
     * and findPre do.
     */
    private static void refreshFocusAfterChange(RegisterLoginActivity self) {
        self.resetFocus();
    }

    private static EditText getNextCodeInput(RegisterLoginActivity self) {

        return self.findNext();
    }

    private static EditText getPreviousCodeInput(RegisterLoginActivity self) {
        return self.findPre();
    }

    private static boolean isCodeFilled(RegisterLoginActivity self) {

        return self.isFilled();
    }

    /**
     * Returns the mask view whose visibility the code watchers set.
     */
    private static View getVLoginMask(RegisterLoginActivity self) {

        return self.vLoginMask;
    }



}
