/*
 * Robolectric tests that drive the app from its launch through helpers of the AppDriver base
 * class: the splash agreement, where agreeing reaches the code-login screen and disagreeing ends
 * the process; a platform address saved on the setting screen and read on the next launch; code
 * and password login; and a mailbox bound to a GreenMail account whose no-network note follows
 * connectivity only while open. Each test opens a screen with a driver helper such as launch,
 * openLogin or inMailbox, clicks through it, and then polls with waitFor and idle before
 * asserting.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.activity.AddCountActivity;
import com.sd.quantum.email.activity.RegisterLoginActivity;
import com.sd.quantum.email.activity.RequestCodeActivity;
import com.sd.quantum.email.activity.SetServicePlatformActivity;
import com.sd.quantum.email.activity.SplashActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/**
 * The app from its launcher: the agreement, the platform setting, code and password login, binding a mail account.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppDriver {

    @Test
    public void agreeingOpensLoginAndDisagreeingEndsTheApp() throws InterruptedException {
        assertTrue(openLogin().findViewById(R.id.tv_request_code).isShown());

        SplashActivity splash = launch();
        // The current security manager is kept so the finally block can restore it; leaving the
        // custom one installed would turn every later System.exit in the JVM into an exception.
        SecurityManager saved = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // checkPermission is left empty so no other operation of the test is refused,
            // including the later restore of the saved manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit becomes a catchable exception carrying the status, so the test can
                // check for exit 0 without the JVM stopping.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            splash.agreementDialog.findViewById(R.id.tv_disagree).performClick();
            // This is reached only if tapping disagree returned normally, meaning no exit was
            // attempted.
            fail("the app goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(saved);
        }
        // Besides attempting the exit, the splash activity must have been asked to finish.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void platformTypedOnTheSettingScreenIsUsedFromTheNextStart() throws InterruptedException {
        loggedIn(); // with no mailbox bound, the next start shows the login again
        endProcess();
        RequestCodeActivity login = openLogin();
        login.findViewById(R.id.tv_login_more).performClick();
        SetServicePlatformActivity setting = next(login, SetServicePlatformActivity.class);
        setting.findViewById(R.id.et_platform_address).performClick();
        // The tip for the address field must contain the default platform address followed by the
        // "|" separator.
        assertTrue(tip().contains(DEFAULT_PLATFORM + "|"));
        type(setting.getWindow().getDecorView(), R.id.et_platform_address, "http://127.0.0.1:18443");
        setting.findViewById(R.id.rl_connect_platform).performClick();
        assertTrue(setting.isFinishing());

        // The static URL is reset to the default first, so the assertion after launch can pass
        // only if launching reads the saved address.
        UrlManager.APP_LOGIN_URL = DEFAULT_PLATFORM;
        launch();
        assertEquals("http://127.0.0.1:18443", UrlManager.APP_LOGIN_URL);
    }

    @Test
    public void codeFromTheServerLogsANewUserInAndLeadsToAddingAMailAccount() throws InterruptedException {
        // A number with no earlier account is a new user; the code screen that logInWithCode
        // returns must lead on to the add-account screen.
        RegisterLoginActivity codeScreen = logInWithCode(openLogin(), "13900000002");
        next(codeScreen, AddCountActivity.class);
        assertEquals("13900000002", SharePreferenceUtil.getUserAccount(codeScreen));
        // Login must also have stored a non-empty token in the shared preferences.
        assertTrue(SharePreferenceUtil.getAccountToken(codeScreen).length() > 0);
    }

    @Test
    public void passwordLoginLeadsOnAndAWrongPasswordShowsTheRefusal() throws InterruptedException {
        RequestCodeActivity login = logInWith(openPasswordLogin(), "wrong#1234");
        // The wrong password must produce the login_tip_nine toast; the same screen is then used
        // again with the right PASSWORD.
        waitFor(() -> login.getString(R.string.login_tip_nine).equals(ShadowToast.getTextOfLatestToast()));
        next(logInWith(login, PASSWORD), AddCountActivity.class);
    }

    @Test
    public void boundGreenMailAccountOpensItsInboxWhoseNoNetworkNoteEndsWithIt() throws Exception {
        // The GreenMail user is created with the password "pw-" plus the address, and one mail
        // from Bob is delivered before the account is bound, so the first sync can list it.
        mail.setUser("alice@example.net", "alice@example.net", "pw-alice@example.net")
                .deliver(GreenMailUtil.createTextEmail("alice@example.net", "bob@example.net", "Quarterly figures",
                        "See the attached numbers.", mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox("alice@example.net");
        // Binding leaves exactly one LocalConfig row for the address.
        assertEquals(1, LitePal.where("account = ?", "alice@example.net").count(LocalConfig.class));
        ListView list = main.findViewById(R.id.msg_list);
        waitFor(() -> texts(list).contains("Quarterly figures"));

        View note = main.findViewById(R.id.tv_without_net_work);
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Clearing the active network is what must make the note visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        waitFor(() -> note.getVisibility() == View.VISIBLE);
        close(main); // a closed mailbox no longer follows the network
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // Thirty rounds of 100 ms of idling and sleeping, about three seconds in all, give a late
        // connectivity callback time to run; the note staying visible shows the closed activity
        // ignored the network's return.
        for (int i = 0; i < 30; i++) {
            idle(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, note.getVisibility());
    }
}
