package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sd.quantum.email.activity.AddCountActivity;
import com.sd.quantum.email.activity.MailAddedActivity;
import com.sd.quantum.email.activity.RegisterLoginActivity;
import com.sd.quantum.email.activity.RequestCodeActivity;
import com.sd.quantum.email.activity.SetServicePlatformActivity;
import com.sd.quantum.email.activity.SplashActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalServicePlatform;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.UuidUtil;

/**
 * The app from its launcher (SplashActivity), with the back-end stand-in on this machine as its service platform:
 * the agreement, the platform setting, code and password login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String DEFAULT_PLATFORM = UrlManager.APP_LOGIN_URL;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        Files.write(new File(data, "settings.json").toPath(),
                "{\"users\":[{\"account\":\"13800000001\",\"password\":\"Secret#123\"}]}".getBytes());
        backend = new BackendServer(0, data);
        backend.start();
        UuidUtil.useDatabase("MsgDB");
        new LocalServicePlatform().setPlatformAddress(DEFAULT_PLATFORM).setCurrentAddress(false).save();
        new LocalServicePlatform().setPlatformAddress("http://127.0.0.1:" + backend.port()).setCipherIp("127.0.0.1")
                .setCurrentAddress(true).save();
    }

    @After
    public void tearDown() {
        UrlManager.APP_LOGIN_URL = DEFAULT_PLATFORM;
        backend.stop();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity that the given one started last, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** From the launcher through the agreement to the login screen. */
    private static RequestCodeActivity openLogin() throws InterruptedException {
        SplashActivity splash = launch();
        splash.agreementDialog.findViewById(R.id.tv_agree).performClick();
        idle(Duration.ofSeconds(1));
        return next(splash, RequestCodeActivity.class);
    }

    @Test
    public void agreeingOpensLoginAndDisagreeingEndsTheApp() throws InterruptedException {
        assertTrue(openLogin().findViewById(R.id.tv_request_code).isShown());

        SplashActivity splash = launch();
        SecurityManager saved = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            splash.agreementDialog.findViewById(R.id.tv_disagree).performClick();
            fail("the app goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(saved);
        }
        assertTrue(splash.isFinishing());
    }

    @Test
    public void platformTypedOnTheSettingScreenIsUsedFromTheNextStart() throws InterruptedException {
        RequestCodeActivity login = openLogin();
        login.findViewById(R.id.tv_login_more).performClick();
        SetServicePlatformActivity setting = next(login, SetServicePlatformActivity.class);
        ((EditText) setting.findViewById(R.id.et_platform_address)).setText("http://127.0.0.1:18443");
        setting.findViewById(R.id.rl_connect_platform).performClick();
        assertTrue(setting.isFinishing());

        UrlManager.APP_LOGIN_URL = DEFAULT_PLATFORM;
        launch();
        assertEquals("http://127.0.0.1:18443", UrlManager.APP_LOGIN_URL);
    }

    @Test
    public void codeFromTheServerLogsANewUserInAndLeadsToAddingAMailAccount() throws InterruptedException {
        RequestCodeActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900000002");
        login.findViewById(R.id.cb_confirm_clause).performClick();
        login.findViewById(R.id.tv_request_code).performClick();
        RegisterLoginActivity codeScreen = next(login, RegisterLoginActivity.class);

        ((EditText) codeScreen.findViewById(R.id.et_new_code)).setText(backend.lastCode("13900000002"));
        codeScreen.findViewById(R.id.tv_register_login).performClick();
        next(codeScreen, AddCountActivity.class);
        assertEquals("13900000002", SharePreferenceUtil.getUserAccount(codeScreen));
        assertTrue(SharePreferenceUtil.getAccountToken(codeScreen).length() > 0);
    }

    /** The login screen in password mode with the clause agreed, and the registered user's password sent. */
    private static RequestCodeActivity logInWith(RequestCodeActivity login, String password) {
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.tv_request_code).performClick();
        return login;
    }

    private static RequestCodeActivity openPasswordLogin() throws InterruptedException {
        RequestCodeActivity login = openLogin();
        login.findViewById(R.id.tv_login_type).performClick();
        login.findViewById(R.id.cb_confirm_clause).performClick();
        return login;
    }

    @Test
    public void passwordLoginLeadsOnAndAWrongPasswordShowsTheRefusal() throws InterruptedException {
        RequestCodeActivity login = logInWith(openPasswordLogin(), "wrong#1234");
        waitFor(() -> login.getString(R.string.login_tip_nine).equals(ShadowToast.getTextOfLatestToast()));
        next(logInWith(login, "Secret#123"), AddCountActivity.class);
    }

    @Test
    public void boundGreenMailAccountOpensItsInbox() throws Exception {
        jakarta.activation.MailcapCommandMap types = new jakarta.activation.MailcapCommandMap();
        types.addMailcap("text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain");
        jakarta.activation.CommandMap.setDefaultCommandMap(types);
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mail.start();
        try {
            GreenMailUser alice = mail.setUser("alice@example.net", "alice@example.net", "pw-alice");
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.net", "bob@example.net", "Quarterly figures",
                    "See the attached numbers.", mail.getSmtp().getServerSetup()));

            RequestCodeActivity login = logInWith(openPasswordLogin(), "Secret#123");
            AddCountActivity add = next(login, AddCountActivity.class);
            add.findViewById(R.id.tv_custom_config).performClick();
            View preDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            preDialog.findViewById(R.id.tv_pre_config_next).performClick();
            View config = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) config.findViewById(R.id.et_imap_host)).setText("127.0.0.1");
            ((EditText) config.findViewById(R.id.et_imap_port)).setText(String.valueOf(mail.getImap().getPort()));
            ((EditText) config.findViewById(R.id.et_smtp_host)).setText("127.0.0.1");
            ((EditText) config.findViewById(R.id.et_smtp_port)).setText(String.valueOf(mail.getSmtp().getPort()));
            ((CompoundButton) config.findViewById(R.id.cb_custom_config)).setChecked(true);
            config.findViewById(R.id.tv_config_confirm).performClick();
            ((EditText) add.findViewById(R.id.et_account)).setText("alice@example.net");
            ((EditText) add.findViewById(R.id.et_password)).setText("pw-alice");
            add.findViewById(R.id.login).performClick();

            MailAddedActivity added = next(add, MailAddedActivity.class);
            assertEquals(1, LitePal.where("account = ?", "alice@example.net").count(LocalConfig.class));
            added.findViewById(R.id.tv_enter_mail).performClick();
            MainActivity main = next(added, MainActivity.class);
            ListView list = main.findViewById(R.id.msg_list);
            waitFor(() -> texts(list).contains("Quarterly figures"));
        } finally {
            mail.stop();
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
