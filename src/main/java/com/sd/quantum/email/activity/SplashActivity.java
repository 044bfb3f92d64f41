/*
 * Decides where the app goes at launch. onIdlePrepare inflates the splash layout. onIdleFinish
 * first restores the current platform address from the MsgDB database, then either runs the login
 * routing or, when configMode is set, shows a list of URL presets. Routing reads user_account and
 * a URL-decoded account_token from a VIEW intent. Without both values it uses the stored token and
 * account to show the agreement dialog, force a new login, or restore a session. With both, it
 * checks the token through CheckToken. The nested callback and its two Runnable tasks carry the
 * intent values and stored values back to the UI thread. There, success stores the new account and
 * token, and failure clears them and moves to RequestCodeActivity. The static UrlManager fields
 * are shared state that this class both reads and writes.
 */
package com.sd.quantum.email.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.auth.CheckToken;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.service.MessageSyncService;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalServicePlatform;
import com.sd.quantum.email.table.LocalUser;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.smailnet.microkv.MicroKV;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ActivityLinkSpan;
import unnamed.LanguageUtil;
import unnamed.ScreenUtil2;
import unnamed.UrlConfig;
import unnamed.UrlConfigAdapter;
import unnamed.UrlConfigs;
import unnamed.UuidUtil;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private TextView tvHostPort;
    private TextView tvConfirm;
    /**
     * List of URL presets, made visible only in configMode.
     */
    private ListView lvConfig;
    /**
     * Hidden root layout that toLoginActivity makes visible before its delayed move.
     */
    private LinearLayout rootView;
    private LinearLayout ll_splash_bottom_marker;
    private TextView tv_splash_title;
    private Logger logger = LoggerFactory.getLogger(SplashActivity.class);


    /**
     * Ends the stored session. It stops the sync timers and blanks the stored account and token,
     * so the next launch finds an empty token and shows the agreement dialog. It then hands off to
     * toLoginActivity. Used when the login-again flag is set and after any failed or rejected
     * token check.
     */
    private void agingOutLogin() {
        new MessageSyncService().stopTimers();
        SharePreferenceUtil.setUserAccount(this, "");
        SharePreferenceUtil.setAccountToken(this, "");
        toLoginActivity();
    }

    /**
     * Chooses the launch path. Reached from onIdleFinish when configMode is off, from the confirm
     * button in configMode, and from a permission result with request code 200.
     */
    private void onPermissionRequested() {
        // 如果token为空 并且跳转参数为空 显示协议内容
        Intent intent = SplashActivity.this.getIntent();
        Uri data = intent.getData();
        String accountInfo = "";
        String accountToken = "";
        /**
         * 上一个 token
         */
        String lastToken = SharePreferenceUtil.getAccountToken(this);
        String userAccount = SharePreferenceUtil.getUserAccount(this);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (data != null) {
                // getQueryParameter returns null when the key is absent, and TextUtils.isEmpty
                // treats that null as empty further down.
                accountInfo = data.getQueryParameter("user_account");
                String encodedToken = data.getQueryParameter("account_token");
                try {
                    // A missing token becomes an empty string; a present one is URL-decoded, so
                    // for example "ab%3D%3D" becomes "ab==" and any '+' becomes a space.
                    accountToken = encodedToken == null ? "" : URLDecoder.decode(encodedToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If decoding throws, accountToken stays empty and the launch is handled as if
                    // no link were given.
                    e.printStackTrace();
                }
            }
        }
        // Both values must be non-empty to take the token-check branch; a link carrying only one
        // of them is handled like an ordinary launch.
        if (TextUtils.isEmpty(accountInfo) || TextUtils.isEmpty(accountToken)) {
            // 如果 token 为空显示协议内容
            if (TextUtils.isEmpty(lastToken)) {
                // No stored token means either a first run or a session cleared by agingOutLogin.
                showAgreementDialog();
            } else {
                // 如果 客户端 token 不为空 本地账户为空，展示协议内容
                if (TextUtils.isEmpty(userAccount)) {
                    showAgreementDialog();
                    return;
                } else if (SharePreferenceUtil.isLoginAgain(this)) {
                    agingOutLogin();
                    return;
                }
                // A false result here sends the flow to the per-account database check below; a
                // true result continues to the legality check and session restore.
                boolean hasAccount = MicroKV.d(userAccount, true).b("account");
                if (!hasAccount) {
                    // 如果 token 不为空 ，本地账户已经置空 查询有数据表就直接跳动到首页
                    UuidUtil.useDatabase(userAccount);
                    List<LocalConfig> localConfigList = LitePal.findAll(LocalConfig.class);
                    if (localConfigList != null && localConfigList.size() >= 1) {
                        toAccountActivity();
                    } else {
                        UuidUtil.useDatabase("MsgDB");
                        showAgreementDialog();
                    }
                    return;
                }
                String userId = userAccount;
                if (!UuidUtil.isLegalAccount(userAccount)) {
                    showIllegalDialog(userAccount);
                    return;
                }

                // Reached only with a non-empty token, a non-empty account, no login-again flag, a
                // true store check and a legal account.
                restoreSession(userId);
            }
        } else {
            /**
             1、本地 token 为空 此时直接直接更新 token （直接检验 token）
             2、本地 token 不为空，本地用户也不为空，此时用户和 跳转 用户不相等的情况
             */
            CheckToken.check(accountToken, new TokenCheckCallback(this, accountToken, accountInfo, lastToken, userAccount));
        }
    }

    /**
     * Reconciles UrlManager with the LocalServicePlatform rows. If no row matches the current
     * login URL, every row is unmarked and a new row holding the current URL, cipher IP and port
     * is saved as current. If a row matches, the fields of the row marked current are copied into
     * UrlManager; if several are marked, the last one in list order wins. Example: rows A
     * (current) and B, with APP_LOGIN_URL equal to B's address. B is found, and A's address, IP
     * and port overwrite UrlManager.
     */
    private void setPlatformUrl() {

        // 用于获取存储的地址信息
        UuidUtil.useDatabase("MsgDB");

        LocalServicePlatform localServicePlatform = LitePal.where("platformAddress= ? ", UrlManager.APP_LOGIN_URL).findFirst(LocalServicePlatform.class);
        if (localServicePlatform == null) {
            List<LocalServicePlatform> localServicePlatformAll = LitePal.findAll(LocalServicePlatform.class);
            if (localServicePlatformAll != null && localServicePlatformAll.size() > 0) {
                for (int i = 0; i < localServicePlatformAll.size(); i++) {
                    LocalServicePlatform localServicePlatform1 = localServicePlatformAll.get(i);
                    localServicePlatform1.setCurrentAddress(false);
                    localServicePlatform1.save();
                }
            }
            localServicePlatform = new LocalServicePlatform();
            localServicePlatform.setPlatformAddress(UrlManager.APP_LOGIN_URL);
            localServicePlatform.setCipherIp(UrlManager.CIPHER_IP);
            localServicePlatform.setCipherPort(UrlManager.CIPHER_PORT);
            localServicePlatform.setCurrentAddress(true);
            localServicePlatform.save();
        } else {
            List<LocalServicePlatform> localServicePlatformAll = LitePal.findAll(LocalServicePlatform.class);
            if (localServicePlatformAll != null && localServicePlatformAll.size() > 0) {
                for (int i = 0; i < localServicePlatformAll.size(); i++) {
                    LocalServicePlatform localServicePlatform1 = localServicePlatformAll.get(i);
                    if (localServicePlatform1.isCurrentAddress()) {
                        UrlManager.APP_LOGIN_URL = localServicePlatform1.getPlatformAddress();
                        UrlManager.CIPHER_IP = localServicePlatform1.getCipherIp();
                        UrlManager.CIPHER_PORT = localServicePlatform1.getCipherPort();
                    }
                }
            }
        }
        new StringBuilder().append("包名---").append(getApplication().getPackageName());
        logger.info("当前平台地址----" + UrlManager.APP_LOGIN_URL + "----当前平台地址ip----" + UrlManager.CIPHER_IP + "----当前平台地址port----" + UrlManager.CIPHER_PORT);
    }

    /**
     * 设置多个TextView 文本样式以及点击事件
     */
    private void setTextSpan(Context context, int textColor, TextView tv1, String strFirst, String strSecond, String strThird, String strFour) {
        // Joins the four strings and turns the second into a link to UserServiceAgreementActivity
        // and the third into a link to PersonInfoProtectActivity, both in the inherited
        // primaryColor. Example: lengths 3, 4, 5 and 2 give spans [3,7) and [7,12); characters 0
        // to 2 and 12 to 13 stay plain.
        int strFirstLength = strFirst.length();
        int strSecondLength = strSecond.length();
        String strAll = strFirst + strSecond + strThird + strFour;
        SpannableStringBuilder ss = new SpannableStringBuilder(strAll);
        ActivityLinkSpan msc1 = new ActivityLinkSpan(context, primaryColor, UserServiceAgreementActivity.class);
        ActivityLinkSpan msc2 = new ActivityLinkSpan(context, primaryColor, PersonInfoProtectActivity.class);

        ss.setSpan(msc1, strFirstLength, strFirstLength + strSecondLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(msc2, strFirstLength + strSecondLength, strFirstLength + strSecondLength + strThird.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv1.setText(ss);
        // A transparent highlight hides the tap background, and LinkMovementMethod is what routes
        // taps on a TextView to its clickable spans.
        tv1.setHighlightColor(Color.TRANSPARENT);
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Copies all four endpoint values of a preset into UrlManager. Nothing is written to
     * LocalServicePlatform here; the caller persists only the preset name.
     */
    private void setUrlConfig(UrlConfig config) {
        UrlManager.APP_VERSION_URL = config.versionUrl;
        UrlManager.APP_LOGIN_URL = config.loginUrl;
        UrlManager.CIPHER_IP = config.cipherIp;
        UrlManager.CIPHER_PORT = config.cipherPort;
    }

    /**
     * 确定提示弹窗
     */
    public AlertDialog agreementDialog;

    private void showAgreementDialog() {
        // A new dialog is built only when none exists or the previous one is no longer showing.
        if (agreementDialog == null || !agreementDialog.isShowing()) {
            final LinearLayout loginDialogView = (LinearLayout) View.inflate(this, R.layout.login_confirm_dialog, null);
            agreementDialog = new AlertDialog.Builder(this).create();
            agreementDialog.setCanceledOnTouchOutside(false);
            agreementDialog.setView(loginDialogView);
            final TextView tipsCon = loginDialogView.findViewById(R.id.tv_login_tips_content);
            try {
                setTextSpan(this, Color.BLACK, tipsCon, getResources().getString(R.string.login_agree_dialog_tip_two), getResources().getString(R.string.login_tip_three), getResources().getString(R.string.login_tip_four), getResources().getString(R.string.login_agree_dialog_tip_three));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Window window = agreementDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            // Size and offset are applied after show(), once the window exists, so the dialog's
            // own layout does not replace them.
            agreementDialog.show();
            final WindowManager.LayoutParams lp = window.getAttributes();
            // Division happens before multiplication. A height of 2400 gives 600 * 3 = 1800 and an
            // offset of 2400 / 7 = 342; a width of 1001 gives 250 * 3 = 750.
            lp.height = (ScreenUtil2.getScreenHeight(this) / 4) * 3;
            lp.width = (ScreenUtil2.getScreenWidth(this) / 4) * 3;
            lp.y = ScreenUtil2.getScreenHeight(this) / 7;
            window.setAttributes(lp);
            agreementDialog.findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementDialog.dismiss();
                    finish();
                    // Declining closes the splash screen and ends the process.
                    System.exit(0);
                }
            });
            agreementDialog.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementDialog.dismiss();
                    toLoginActivity();
                }
            });
        }
    }

    /**
     * Shows the root view, then after 1000 ms opens RequestCodeActivity with custom animations and
     * finishes the splash. new Handler() binds to the calling thread's looper, so callers must be
     * on the UI thread; the token tasks reach it through runOnUiThread.
     */
    private void toLoginActivity() {
        rootView.setVisibility(View.VISIBLE);
        // 延迟一秒后跳转到验证码页面
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(SplashActivity.this, RequestCodeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_show_first, R.anim.anim_dismiss_first);
            finish();
        }, 1000);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // The platform address is restored before routing, so the token check and any later screen
        // see the stored endpoint.
        setPlatformUrl();
        if (!configMode) {
            onPermissionRequested();
        } else {
            lvConfig.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);
            // Shows the active cipher endpoint as ip:port.
            tvHostPort.setText((UrlManager.CIPHER_IP + ":") + UrlManager.CIPHER_PORT);
            tvConfirm.setOnClickListener(this);
            configAdapter = new UrlConfigAdapter(this, UrlConfigs.LIST);
            lvConfig.setAdapter(configAdapter);
            String config = SharePreferenceUtil.getTestUrlConfig(this);
            // Preselects the preset whose name was saved earlier.
            configAdapter.setSelected(config);
            lvConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UrlConfig config = (UrlConfig) configAdapter.getItem(position);
                    // A tap applies the preset at once and stores its name, so the next
                    // config-mode launch highlights it.
                    setUrlConfig(config);
                    SharePreferenceUtil.setTestUrlConfig(SplashActivity.this, config.name);
                    configAdapter.setSelected(config.name);
                }
            });
        }
        new StringBuilder().append("versionCode: ").append(LanguageUtil.getVersionCode(this)).append("   versionName: ").append(LanguageUtil.getVersionName(this));
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_splash);
        lvConfig = findViewById(R.id.lv_config);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvHostPort = findViewById(R.id.tv_host_port);
        rootView = findViewById(R.id.ll_root_view);
        tv_splash_title = findViewById(R.id.tv_splash_title);
        TextView tv_splash_title_en = findViewById(R.id.tv_splash_title_en);
        ll_splash_bottom_marker = findViewById(R.id.ll_splash_bottom_marker);
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view handled here; its listener is registered only in
        // configMode.
        if (v.getId() == R.id.tv_confirm) {
            onPermissionRequested();
        }
    }

    public UrlConfigAdapter configAdapter;

    public SplashActivity() {
        // Nothing in this class sets configMode to true, so with this value onIdleFinish goes
        // straight to routing.
        configMode = false;
    }

    public boolean configMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 200 resumes routing; other codes are passed to the superclass alone.
        if (requestCode == 200) {
            onPermissionRequested();
        }
    }

    /**
     * Holds the activity, the intent token and account, and the stored token and account for the
     * duration of one check. Both outcomes are posted with runOnUiThread, because the tasks touch
     * preferences, dialogs and a Handler.
     */
    public static class TokenCheckCallback implements CheckToken.CheckTokenCallBack {

        private final SplashActivity activity;
        private final String token;
        private final String intentAccount;
        private final String savedToken;
        private final String savedAccount;

        public TokenCheckCallback(SplashActivity activity, String token, String intentAccount, String savedToken, String savedAccount) {
            this.activity = activity;
            this.token = token;
            this.intentAccount = intentAccount;
            this.savedToken = savedToken;
            this.savedAccount = savedAccount;
        }

        @Override
        public void failed(String error) {
            activity.runOnUiThread(new TokenCheckFailureTask(this, error));
        }

        @Override
        public void success(String result) {
            activity.runOnUiThread(new TokenCheckSuccessTask(this, result));
        }
    }

    /**
     * Handles a returned check result, which must be a decimal integer string for
     * Integer.parseInt.
     */
    public static class TokenCheckSuccessTask implements Runnable {
        private final TokenCheckCallback callback;
        private final String result;

        public TokenCheckSuccessTask(TokenCheckCallback callback, String result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            int code=Integer.parseInt(result);
            // Example: "3" is accepted. "0" or "-2" builds a message with the code between the two
            // resource strings and then ends the session.
            if (code > 0) { // 判断token 是否过期
                UrlManager.ExternalLogin = true;
                // 打开数据库
                LitePal.useDefault();
                SharePreferenceUtil.setAccountToken(callback.activity, callback.token);
                SharePreferenceUtil.setUserAccount(callback.activity, callback.intentAccount);
                SharePreferenceUtil.setLoginAgain(callback.activity, false);
                // 保证只有一个token
                LitePal.deleteAll(LocalUser.class, "user_account=?", callback.intentAccount);
                LocalUser localUser = new LocalUser().setUser_account(callback.intentAccount).setToken(callback.token).setUuid(UuidUtil.generateUuid());
                localUser.save();
                // The legality check runs after the new token and account are already stored.
                if (!UuidUtil.isLegalAccount(callback.intentAccount)) {
                    callback.activity.showIllegalDialog(callback.intentAccount);
                    return;
                }
                // With no complete stored session, the intent account is restored directly.
                if (TextUtils.isEmpty(callback.savedToken) || TextUtils.isEmpty(callback.savedAccount)) {
                    // 当 token 为空 或者 账号为空的情况下，登陆当前账号
                    callback.activity.restoreSession(callback.intentAccount);
                    return;
                }
                if (!callback.intentAccount.equals(callback.savedAccount)) {
                    // 如果当前token 不为空 ，但是账号不同 ，同步数据跳转账户，关闭当前账号
                    new MessageSyncService().stopTimers();
                    callback.activity.restoreSession(callback.intentAccount);
                } else {
                    callback.activity.restoreSession(callback.intentAccount);
                }
            } else {
                String info =  callback.activity.getResources().getString(R.string.main_security_medium_err_four)+code+ callback.activity.getResources().getString(R.string.main_security_medium_err_four_end);
                callback.activity.showMessage(info, false);
                callback.activity.agingOutLogin();
            }
        }
    }

    /**
     * Handles a check that produced no result. It shows the error after a localized prefix and
     * ends the stored session.
     */
    public static class TokenCheckFailureTask implements Runnable {
        private final TokenCheckCallback callback;
        private final String error;

        public TokenCheckFailureTask(TokenCheckCallback callback, String error) {
            this.callback = callback;
            this.error = error;
        }

        @Override
        public void run() {
            String info = callback.activity.getResources().getString(R.string.main_security_medium_err_five)+error;
            callback.activity.showMessage(info, false);
            // 如果 token 校验失败
            callback.activity.agingOutLogin();
        }

    }
}
