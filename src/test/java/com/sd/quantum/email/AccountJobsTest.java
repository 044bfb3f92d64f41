/*
 * Robolectric tests that drive the real screens by clicks and typed text, using the helpers, the
 * GreenMail server (mail) and the local back end inherited from AppDriver. Each test reaches a
 * state, such as a login, the mailbox of one or two bound accounts or a pattern check. It then
 * asserts what the screen shows or what is left in SharedPreferences, LitePal tables and MicroKV.
 * Outcomes on other threads are polled with waitFor, while passwordLogin blocks on a future fed by
 * the login callback.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.activity.AddCountActivity;
import com.sd.quantum.email.activity.ChangePasswordActivity;
import com.sd.quantum.email.activity.ChangeUserActivity;
import com.sd.quantum.email.activity.RegisterLoginActivity;
import com.sd.quantum.email.activity.MailAddedActivity;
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
import com.sd.quantum.email.table.LocalUser;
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

    /**
     * A link with only user_account leaves the agreement dialog up, as on any start. A link that
     * also carries a token the back end issued still ends on the code-request screen with no
     * stored token.
     */
    @Test
    public void deepLinkLoginIsRefusedByTheLicenceCheck() throws Exception {
        // a link without the token is an ordinary start
        Uri bare = Uri.parse("qmail://login?user_account=" + USER);
        assertTrue(show(SplashActivity.class, new Intent(Intent.ACTION_VIEW, bare)).agreementDialog.isShowing());
        // a token of the user, as another app that links here holds one
        UrlManager.APP_LOGIN_URL = "http://127.0.0.1:" + backend.port();
        String token = passwordLogin(PASSWORD);
        Uri link = Uri.parse("qmail://login?user_account=" + USER + "&account_token=" + token);
        SplashActivity splash = show(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link));
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing; startsWith also accepts text after the message.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(splash.getString(R.string.main_security_medium_err_four)));
        // One second of idling lets the splash's delayed work run before next checks which
        // activity it started.
        idle(Duration.ofSeconds(1));
        next(splash, RequestCodeActivity.class);
        // The refused link leaves no account token in the preferences.
        assertEquals("", SharePreferenceUtil.getAccountToken(splash));
    }

    @Test
    public void withAPatternSetTheStartAsksForItAndCountsWrongOnes() throws Exception {
        inMailbox("alice@example.net");
        // The lock "0124" lists the cells in drawing order, as the correct draw below, 0, 1, 2, 4,
        // shows.
        SharePreferenceUtil.setPatternLock(RuntimeEnvironment.getApplication(), "0124");
        SplashActivity splash = launch();
        PatternVerifyActivity verify = next(splash, PatternVerifyActivity.class);
        View pattern = verify.findViewById(R.id.pattern_setter);
        // Only the last cell is wrong. The message's trailing 4 fits the five tries the next test
        // uses up: 5 - 1 = 4.
        draw(pattern, 0, 1, 2, 5);
        assertTrue(((TextView) verify.findViewById(R.id.tv_pattern_msg_info)).getText().toString().endsWith("4"));
        draw(pattern, 0, 1, 2, 4);
        // The correct pattern still opens the mailbox after a miss.
        next(verify, MainActivity.class);
    }

    @Test
    public void fiveWrongPatternsEndTheStartWithoutTheMailbox() throws Exception {
        inMailbox("alice@example.net");
        SharePreferenceUtil.setPatternLock(RuntimeEnvironment.getApplication(), "0124");
        PatternVerifyActivity verify = next(launch(), PatternVerifyActivity.class);
        View pattern = verify.findViewById(R.id.pattern_setter);
        // Five misses use up every try, so the correct draw that follows opens nothing: the screen
        // finishes and starts no activity.
        for (int i = 0; i < 5; i++) {
            draw(pattern, 0, 1, 2, 5);
        }
        draw(pattern, 0, 1, 2, 4);
        assertTrue(verify.isFinishing());
        assertNull(shadowOf(verify).peekNextStartedActivity());
    }

    @Test
    public void loggingOutForgetsTheMailAccountsOfTheUser() throws Exception {
        MainActivity main = inMailbox("alice@example.net");
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.log_out).performClick();
        next(settings, AddCountActivity.class);
        // The user's MicroKV store, reached through d and b, must no longer report "account".
        assertFalse(MicroKV.d(USER, true).b("account"));
        // After endProcess a new launch still lands on adding an account, so the removal was
        // stored, not only held in memory.
        endProcess();
        next(launch(), AddCountActivity.class);
    }

    /** From the mailbox through the settings to the app user's page. */
    private static MineActivity mine(MainActivity main) throws InterruptedException {
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_to_mine).performClick();
        return next(settings, MineActivity.class);
    }

    /** The answer of the back end to a password login of the user: its token, or "refused" and the code. */
    private static String passwordLogin(String password) throws Exception {
        // Completed on whatever thread CodeLogin calls back on. get waits at most 20 seconds and
        // throws TimeoutException if neither callback fires.
        CompletableFuture<String> answer = new CompletableFuture<>();
        CodeLogin.passwordLogin(USER, password, "qmail-android", "v1", new CodeLogin.CodeLoginCallBack() {
            @Override
            public void success(String token) {
                answer.complete(token);
            }

            @Override
            public void failed(String msg, String code) {
                // A refusal is folded into the string, so one return type carries both outcomes,
                // for example "refused 4004".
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
        // After 10 ms of idling, "abcdefgh" must have drawn the setting_change_password_tip_six
        // toast, and the form stays open for a second try.
        idle(Duration.ofMillis(10));
        assertEquals(change.getString(R.string.setting_change_password_tip_six), ShadowToast.getTextOfLatestToast());

        // The old password field still holds PASSWORD from the first try, so only the new password
        // and its check are retyped.
        type(form, R.id.et_new_password, "Better#456");
        type(form, R.id.et_verify_password, "Better#456");
        change.findViewById(R.id.tv_change_password_sure).performClick();
        // An accepted change returns to the splash and clears the stored account token.
        next(change, SplashActivity.class);
        assertEquals("", SharePreferenceUtil.getAccountToken(change));
        // From now on the back end refuses the old password with code 4004 and takes the new one.
        assertEquals("refused 4004", passwordLogin(PASSWORD));
        assertFalse(passwordLogin("Better#456").startsWith("refused"));
    }

    /** Chinese, so the key SDK works on the SIM key, as on a device, and the accounts get platform tokens. */
    @Test
    @Config(qualifiers = "zh")
    public void unbindingAllMailboxesRemovesTheirDataAndRestarts() throws Exception {
        // The GreenMail login is the address, with "pw-" plus the address as password, and one
        // message is delivered, so the mailbox has a LocalMsg row to remove.
        mail.setUser("alice@example.net", "alice@example.net", "pw-alice@example.net")
                .deliver(GreenMailUtil.createTextEmail("alice@example.net", "bob@example.net", "Hello", "Hi there",
                        mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox("alice@example.net");
        // Waits until both a message and a platform token row for the address are stored, since
        // the unbind below reads and edits that row.
        waitFor(() -> LitePal.where("account = ?", "alice@example.net").count(LocalMsg.class) > 0
                && LitePal.where("mailAddress = ?", "alice@example.net").count(LocalPlatformAuthToken.class) > 0);
        // an unbind the key platform refuses keeps the user signed in
        LocalPlatformAuthToken row = LitePal.where("mailAddress = ?", "alice@example.net").findFirst(LocalPlatformAuthToken.class);
        String token = row.getToken();
        // A token the key platform won't accept. save on a row read from LitePal updates that row.
        row.setToken("stale").save();
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.tv_one_click_unbind).performClick();
        // tv_widget_confirm is the confirm button of the dialog that the unbind click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
        idle(Duration.ofSeconds(1));
        // The refused unbind leaves the app user signed in.
        assertEquals(USER, SharePreferenceUtil.getUserAccount(settings));
        // With the real token back, the second unbind goes through: the splash follows, with no
        // LocalConfig rows, no messages of Alice and no app user.
        row.setToken(token).save();
        settings.findViewById(R.id.tv_one_click_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
        next(settings, SplashActivity.class);
        assertEquals(0, LitePal.count(LocalConfig.class));
        assertEquals(0, LitePal.where("account = ?", "alice@example.net").count(LocalMsg.class));
        assertEquals("", SharePreferenceUtil.getUserAccount(settings));
    }

    private void deliver(String to, String subject) throws Exception {
        // The address is also the login name, and the password follows the same "pw-" form used
        // for Alice above.
        mail.setUser(to, to, "pw-" + to).deliver(GreenMailUtil.createTextEmail(to, "carol@example.net", subject, "Text",
                mail.getSmtp().getServerSetup()));
    }

    /** Alice's and then Bob's mail accounts bound, in Bob's mailbox. */
    private MainActivity inBobsMailbox() throws Exception {
        MailAddedActivity added = bind(loggedIn(), "alice@example.net");
        // tv_add_other_mail goes back to the add-account screen for a second binding.
        added.findViewById(R.id.tv_add_other_mail).performClick();
        MailAddedActivity second = bind(next(added, AddCountActivity.class), "bob@example.net");
        second.findViewById(R.id.tv_enter_mail).performClick();
        MainActivity main = next(second, MainActivity.class);
        // Bob's account was bound last, so his inbox is shown. The wait can only succeed if a "For
        // Bob" message was delivered before the call.
        waitFor(() -> texts(main.findViewById(R.id.msg_list)).contains("For Bob"));
        return main;
    }

    /** Taps Alice's account in the drawer's account list. */
    private static void switchToAlice(MainActivity main) {
        ListView accounts = main.findViewById(R.id.lv_account_list);
        // The test doesn't assume the drawer's order: row 0's text decides which position is
        // Alice's, and a row made by the adapter is passed as the clicked view.
        int alice = texts(accounts.getAdapter().getView(0, null, accounts)).contains("alice@example.net") ? 0 : 1;
        accounts.performItemClick(accounts.getAdapter().getView(alice, null, accounts), alice, alice);
    }

    @Test
    public void theDrawerSwitchesToTheOtherMailAccountsInbox() throws Exception {
        deliver("alice@example.net", "For Alice");
        deliver("bob@example.net", "For Bob");
        MainActivity main = inBobsMailbox();
        switchToAlice(main);
        ListView list = main.findViewById(R.id.msg_list);
        // Alice's mail shown and Bob's gone means the list was reloaded, not merged.
        waitFor(() -> texts(list).contains("For Alice") && !texts(list).contains("For Bob"));
        // The app-wide config follows the switch.
        assertEquals("alice@example.net", EmailApplication.getConfig().getAccount());
    }

    @Test
    public void aRefusedMailPasswordIsAskedForAgain() throws Exception {
        deliver("alice@example.net", "For Alice");
        deliver("bob@example.net", "For Bob");
        MainActivity main = inBobsMailbox();
        // The server now rejects the password stored for Alice, so switching to her account fails
        // authentication.
        mail.getUserManager().getUser("alice@example.net").setPassword("new-pw");
        switchToAlice(main);
        TextView state = main.findViewById(R.id.tv_connect_state);
        waitFor(() -> main.getString(R.string.common_email_authentication_fail).equals(state.getText().toString()));
        state.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A blank password is refused with the setting_tip_two toast, and the same dialog view is
        // used for the retry.
        type(dialog, R.id.et_bottom_mail_password, " ");
        dialog.findViewById(R.id.tv_bottom_mail_password_save).performClick();
        idle(Duration.ofMillis(10));
        assertEquals(main.getString(R.string.setting_tip_two), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.et_bottom_mail_password, "new-pw");
        dialog.findViewById(R.id.tv_bottom_mail_password_save).performClick();
        ListView list = main.findViewById(R.id.msg_list);
        // The new password brings Alice's mail back into the list.
        waitFor(() -> texts(list).contains("For Alice"));
    }

    @Test
    public void anotherAppUserIsSwitchedToAndOneNotInUseDeleted() throws Exception {
        MineActivity mine = mine(inMailbox("alice@example.net"));
        mine.findViewById(R.id.tv_mine_change_user).performClick();
        ChangeUserActivity users = next(mine, ChangeUserActivity.class);
        users.findViewById(R.id.tv_add_user).performClick();
        // The second app user logs in by code with that number and has no mail account yet, so it
        // lands on adding one.
        RegisterLoginActivity codeScreen = logInWithCode(next(users, RequestCodeActivity.class), "13900000003");
        MailAddedActivity added = bind(next(codeScreen, AddCountActivity.class), "bob@example.net");
        added.findViewById(R.id.tv_enter_mail).performClick();

        mine = mine(next(added, MainActivity.class));
        mine.findViewById(R.id.tv_mine_change_user).performClick();
        users = next(mine, ChangeUserActivity.class);
        ListView list = users.findViewById(R.id.lv_cached_user_list);
        assertEquals(2, list.getCount());
        // The test doesn't assume row order; it looks up the position of the first user.
        int first = USER.equals(((LocalUser) list.getItemAtPosition(0)).getUser_account()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        // Switching back restores that user and its mail account.
        assertEquals(USER, SharePreferenceUtil.getUserAccount(users));
        assertEquals("alice@example.net", EmailApplication.getConfig().getAccount());

        users.findViewById(R.id.tv_manage_user_list).performClick();
        // In manage mode UserListAdapter.getView wires the "line" slot to the delete listener, so
        // tapping it on a row made by the adapter asks to delete the other user.
        list.getAdapter().getView(1 - first, null, list).findViewWithTag("line").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CompoundButton) dialog.findViewById(R.id.cb_delete_config_cache)).setChecked(true);
        dialog.findViewById(R.id.tv_user_delete_confirm).performClick();
        ListView shown = list;
        // The count is polled until the deletion shows in the list.
        waitFor(() -> shown.getCount() == 1);
        // The user left is the one in use.
        assertEquals(USER, ((LocalUser) list.getItemAtPosition(0)).getUser_account());
    }
}
