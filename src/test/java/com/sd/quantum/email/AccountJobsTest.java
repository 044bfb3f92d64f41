package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.activity.AddCountActivity;
import com.sd.quantum.email.activity.ChangePasswordActivity;
import com.sd.quantum.email.activity.MineActivity;
import com.sd.quantum.email.activity.PatternVerifyActivity;
import com.sd.quantum.email.activity.RequestCodeActivity;
import com.sd.quantum.email.activity.SettingActivity;
import com.sd.quantum.email.activity.SplashActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalPlatformAuthToken;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.smailnet.microkv.MicroKV;

import org.junit.Test;
import org.litepal.LitePal;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of the app user and the mail accounts, from the app's start: deep-link login, pattern unlock, logging
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppDriver {

    @Test
    public void deepLinkLoginIsRefusedByTheLicenceCheck() throws Exception {
        // a token of the user, as another app that links here holds one
        UrlManager.APP_LOGIN_URL = "http://127.0.0.1:" + backend.port();
        String token = passwordLogin(PASSWORD);
        Uri link = Uri.parse("qmail://login?user_account=" + USER + "&account_token=" + token);
        SplashActivity splash = show(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(splash.getString(R.string.main_security_medium_err_four)));
        idle(Duration.ofSeconds(1));
        next(splash, RequestCodeActivity.class);
        assertEquals("", SharePreferenceUtil.getAccountToken(splash));
    }

    /** Draws the dots (0 to 8, row by row) on the pattern view. */
    private static void draw(View pattern, int... dots) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = pattern.getWidth() / 3f * (dots[i] % 3 + 0.5f);
            float y = pattern.getHeight() / 3f * (dots[i] / 3 + 0.5f);
            pattern.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void withAPatternSetTheStartAsksForItAndCountsWrongOnes() throws Exception {
        inMailbox("alice@example.net");
        SharePreferenceUtil.setPatternLock(RuntimeEnvironment.getApplication(), "0124");
        SplashActivity splash = launch();
        PatternVerifyActivity verify = next(splash, PatternVerifyActivity.class);
        View pattern = verify.findViewById(R.id.pattern_setter);
        draw(pattern, 0, 1, 2, 5);
        assertTrue(((TextView) verify.findViewById(R.id.tv_pattern_msg_info)).getText().toString().endsWith("4"));
        draw(pattern, 0, 1, 2, 4);
        next(verify, MainActivity.class);
    }

    @Test
    public void loggingOutForgetsTheMailAccountsOfTheUser() throws Exception {
        MainActivity main = inMailbox("alice@example.net");
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.log_out).performClick();
        next(settings, AddCountActivity.class);
        assertFalse(MicroKV.d(USER, true).b("account"));
    }

    /** From the mailbox through the settings to the app user's page. */
    private static MineActivity mine(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.ll_to_mine).performClick();
        return next(settings, MineActivity.class);
    }

    /** The answer of the back end to a password login of the user: its token, or "refused" and the code. */
    private static String passwordLogin(String password) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        CodeLogin.passwordLogin(USER, password, "qmail-android", "v1", new CodeLogin.CodeLoginCallBack() {
            @Override
            public void success(String token) {
                answer.complete(token);
            }

            @Override
            public void failed(String msg, String code) {
                answer.complete("refused " + code);
            }
        });
        return answer.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void changedLoginPasswordIsTheOnlyOneTheServerTakes() throws Exception {
        MineActivity mine = mine(inMailbox("alice@example.net"));
        mine.findViewById(R.id.tv_mine_change_password).performClick();
        ChangePasswordActivity change = next(mine, ChangePasswordActivity.class);
        View form = change.getWindow().getDecorView();
        type(form, R.id.et_old_password, PASSWORD);
        type(form, R.id.et_new_password, "abcdefgh");
        type(form, R.id.et_verify_password, "abcdefgh");
        change.findViewById(R.id.tv_change_password_sure).performClick();
        idle(Duration.ofMillis(10));
        assertEquals(change.getString(R.string.setting_change_password_tip_six), ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_new_password, "Better#456");
        type(form, R.id.et_verify_password, "Better#456");
        change.findViewById(R.id.tv_change_password_sure).performClick();
        next(change, SplashActivity.class);
        assertEquals("", SharePreferenceUtil.getAccountToken(change));
        assertEquals("refused 4004", passwordLogin(PASSWORD));
        assertFalse(passwordLogin("Better#456").startsWith("refused"));
    }

    /** Chinese, so the key SDK works on the SIM key, as on a device, and the accounts get platform tokens. */
    @Test
    @Config(qualifiers = "zh")
    public void unbindingAllMailboxesRemovesTheirDataAndRestarts() throws Exception {
        mail.setUser("alice@example.net", "alice@example.net", "pw-alice@example.net")
                .deliver(GreenMailUtil.createTextEmail("alice@example.net", "bob@example.net", "Hello", "Hi there",
                        mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox("alice@example.net");
        waitFor(() -> LitePal.where("account = ?", "alice@example.net").count(LocalMsg.class) > 0
                && LitePal.where("mailAddress = ?", "alice@example.net").count(LocalPlatformAuthToken.class) > 0);
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.tv_one_click_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
        next(settings, SplashActivity.class);
        assertEquals(0, LitePal.count(LocalConfig.class));
        assertEquals(0, LitePal.where("account = ?", "alice@example.net").count(LocalMsg.class));
        assertEquals("", SharePreferenceUtil.getUserAccount(settings));
    }
}
