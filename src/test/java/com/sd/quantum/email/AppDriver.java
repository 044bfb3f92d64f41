package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sd.quantum.email.activity.AddCountActivity;
import com.sd.quantum.email.activity.MailAddedActivity;
import com.sd.quantum.email.activity.RegisterLoginActivity;
import com.sd.quantum.email.activity.RequestCodeActivity;
import com.sd.quantum.email.activity.SplashActivity;
import com.sd.quantum.email.activity.WatchActivity;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.table.LocalServicePlatform;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.UuidUtil;

/**
 * Drives the app from its launcher the way a user does, with the back-end stand-in as its service platform and
 * GreenMail as the mail server, both on this machine. The back end knows user 13800000001 (password Secret#123).
 */
public abstract class AppDriver {

    protected static final String USER = "13800000001";
    protected static final String PASSWORD = "Secret#123";
    protected static final String DEFAULT_PLATFORM = UrlManager.APP_LOGIN_URL;
    private static final Map<Class<? extends Service>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();
    protected BackendServer backend;
    protected GreenMail mail;

    @Before
    public void startServers() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        Files.write(new File(data, "settings.json").toPath(),
                ("{\"users\":[{\"account\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}]}").getBytes());
        backend = new BackendServer(0, data);
        backend.start();
        // shared storage, as a device has
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("sdcard").toString());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        UuidUtil.useDatabase("MsgDB");
        new LocalServicePlatform().setPlatformAddress(DEFAULT_PLATFORM).setCurrentAddress(false).save();
        // as the service-platform screen saves an address typed in
        new LocalServicePlatform().setPlatformAddress("http://127.0.0.1:" + backend.port()).setCipherIp("127.0.0.1")
                .setCipherPort(backend.port()).setCurrentAddress(true).save();
        // GreenMail reads mail with Jakarta Mail, whose type handlers must not be the app's JavaMail ones
        jakarta.activation.MailcapCommandMap types = new jakarta.activation.MailcapCommandMap();
        types.addMailcap("text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain");
        types.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed");
        jakarta.activation.CommandMap.setDefaultCommandMap(types);
        mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mail.start();
    }

    @After
    public void stopServers() {
        endProcess();
        CipherCache.ukeyType = "0";
        UrlManager.APP_LOGIN_URL = DEFAULT_PLATFORM;
        mail.stop();
        backend.stop();
    }

    /** What a new process of the app would start with again: no screens, services, events, connections or keys. */
    protected static void endProcess() {
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
        for (ActivityController<?> screen : SCREENS) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen already finished
            }
        }
        SCREENS.clear();
        EmailKit.changeAccount();
        CipherCache.reload();
        try {
            // a new bus: the old one's main-thread poster may wait for a message the ended looper dropped
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field loader = com.sd.quantum.email.contact.ContactLoader.class.getDeclaredField("contactLoader");
            loader.setAccessible(true);
            loader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app ended and started again from its launcher, as on another phone of the user: in the mailbox. */
    protected static MainActivity restart() throws InterruptedException {
        for (int i = 0; i < 40; i++) { // the work the screens started ends first
            idle(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        endProcess();
        return next(launch(), MainActivity.class);
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Android's part: each service the app starts is created once and given the start. */
    protected static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = SERVICES.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    SERVICES.put(type, service);
                }
                service.withIntent(intent).startCommand(0, SERVICES.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            startServices();
            idle(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity that the given one started next, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    protected static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(controller);
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
        return activity;
    }

    /** The screen left and come back to, as a user does from another app. */
    protected static void resume(Activity screen) {
        for (ActivityController<?> controller : SCREENS) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
    }

    /** The screen closed for good, as when the user leaves it. */
    protected static void close(Activity screen) {
        for (java.util.Iterator<ActivityController<?>> it = SCREENS.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /** A start of the app from its launcher. */
    protected static SplashActivity launch() {
        return show(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** From the launcher through the agreement to the login screen. */
    protected static RequestCodeActivity openLogin() throws InterruptedException {
        SplashActivity splash = launch();
        splash.agreementDialog.findViewById(R.id.tv_agree).performClick();
        idle(Duration.ofSeconds(1));
        return next(splash, RequestCodeActivity.class);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The login screen in password mode with the clause agreed. */
    protected static RequestCodeActivity openPasswordLogin() throws InterruptedException {
        RequestCodeActivity login = openLogin();
        login.findViewById(R.id.tv_login_type).performClick();
        login.findViewById(R.id.cb_confirm_clause).performClick();
        return login;
    }

    /** Sends the user's phone number and this password from the password login screen. */
    protected static RequestCodeActivity logInWith(RequestCodeActivity login, String password) {
        type(login.getWindow().getDecorView(), R.id.et_phone_number, USER);
        type(login.getWindow().getDecorView(), R.id.et_login_password, password);
        login.findViewById(R.id.tv_request_code).performClick();
        return login;
    }

    /** Logs a phone number in with the SMS code the back end sent it; the code screen, once it has sent the code. */
    protected RegisterLoginActivity logInWithCode(RequestCodeActivity login, String phone) throws InterruptedException {
        type(login.getWindow().getDecorView(), R.id.et_phone_number, phone);
        login.findViewById(R.id.cb_confirm_clause).performClick();
        login.findViewById(R.id.tv_request_code).performClick();
        RegisterLoginActivity codeScreen = next(login, RegisterLoginActivity.class);
        type(codeScreen.getWindow().getDecorView(), R.id.et_new_code, backend.lastCode(phone));
        codeScreen.findViewById(R.id.tv_register_login).performClick();
        return codeScreen;
    }

    /** From the launcher, logged in, to the screen that binds a mail account. */
    protected static AddCountActivity loggedIn() throws InterruptedException {
        return next(logInWith(openPasswordLogin(), PASSWORD), AddCountActivity.class);
    }

    /** Binds a GreenMail account (its password "pw-" + address) with the server settings typed in. */
    protected MailAddedActivity bind(AddCountActivity add, String address) throws InterruptedException {
        startBinding(add, address);
        return next(add, MailAddedActivity.class);
    }

    /** As bind, up to the tap that binds. */
    protected void startBinding(AddCountActivity add, String address) {
        mail.setUser(address, address, "pw-" + address);
        add.findViewById(R.id.tv_custom_config).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pre_config_next).performClick();
        View config = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(config, R.id.et_imap_host, "127.0.0.1");
        type(config, R.id.et_imap_port, String.valueOf(mail.getImap().getPort()));
        type(config, R.id.et_smtp_host, "127.0.0.1");
        type(config, R.id.et_smtp_port, String.valueOf(mail.getSmtp().getPort()));
        ((CompoundButton) config.findViewById(R.id.cb_custom_config)).setChecked(true);
        config.findViewById(R.id.tv_config_confirm).performClick();
        type(add.getWindow().getDecorView(), R.id.et_account, address);
        type(add.getWindow().getDecorView(), R.id.et_password, "pw-" + address);
        add.findViewById(R.id.login).performClick();
    }

    /** Logged in with this mail account bound, in the mailbox. */
    protected MainActivity inMailbox(String address) throws InterruptedException {
        MailAddedActivity added = bind(loggedIn(), address);
        added.findViewById(R.id.tv_enter_mail).performClick();
        return next(added, MainActivity.class);
    }

    /** The texts of the tip or list that pops up last. */
    protected static String tip() {
        idle(Duration.ZERO);
        return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /** The texts a view shows, each followed by '|'. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The subjects the mail list holds, its rows shown or not. */
    protected static String shown(MainActivity main) {
        ListView list = main.findViewById(R.id.msg_list);
        StringBuilder subjects = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            subjects.append(((MsgItem) list.getAdapter().getItem(i)).getSubject()).append('|');
        }
        return subjects.toString();
    }

    /** The row of the list that shows this subject: on screen, or as the list's adapter makes it. */
    protected static View row(MainActivity main, String subject) {
        ListView list = main.findViewById(R.id.msg_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subject)) {
                return list.getChildAt(i);
            }
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (subject.equals(((MsgItem) list.getAdapter().getItem(i)).getSubject())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(subject + " is not listed");
    }

    /** Opens the mail of this subject from the list, as a tap on its row does. */
    protected static WatchActivity open(MainActivity main, String subject) throws InterruptedException {
        waitFor(() -> shown(main).contains(subject));
        row(main, subject).findViewById(R.id.message_body).performClick();
        return next(main, WatchActivity.class);
    }

    /** Opens a folder from the drawer's folder list. */
    protected static void openFolder(MainActivity main, String name) {
        ListView folders = main.findViewById(R.id.folder_list);
        for (int i = 0; i < folders.getCount(); i++) {
            View item = folders.getAdapter().getView(i, null, folders);
            if (texts(item).contains(name)) {
                folders.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Picks a file of shared storage from the compose screen's attachment button; the picker, done. */
    protected static com.sd.quantum.email.filepicker.FilePickerActivity pickFile(Activity send, String name) throws InterruptedException {
        send.findViewById(R.id.rich_iv_annex).performClick();
        com.sd.quantum.email.filepicker.FilePickerActivity files = next(send, com.sd.quantum.email.filepicker.FilePickerActivity.class);
        ListView list = files.findViewById(R.id.lv_file_picker);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        files.findViewById(R.id.tv_file_picker_confirm).performClick();
        return files;
    }

    /** A mail from Carol with a text and these files (named .png: images), each holding "content of " and its name. */
    protected jakarta.mail.internet.MimeMessage withFiles(String to, String subject, String text, String... names) throws Exception {
        jakarta.mail.internet.MimeMessage message = com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(to,
                "carol@example.net", subject, text, mail.getSmtp().getServerSetup());
        jakarta.mail.internet.MimeMultipart parts = new jakarta.mail.internet.MimeMultipart();
        jakarta.mail.internet.MimeBodyPart body = new jakarta.mail.internet.MimeBodyPart();
        body.setText(text);
        parts.addBodyPart(body);
        for (String name : names) {
            jakarta.mail.internet.MimeBodyPart file = new jakarta.mail.internet.MimeBodyPart();
            file.setDataHandler(new jakarta.activation.DataHandler(new jakarta.mail.util.ByteArrayDataSource(
                    ("content of " + name).getBytes(), name.endsWith("png") ? "image/png" : "text/plain")));
            file.setFileName(name);
            parts.addBodyPart(file);
        }
        message.setContent(parts);
        message.saveChanges();
        return message;
    }

    /** Draws the dots (0 to 8, row by row) on the pattern view. */
    protected static void draw(View pattern, int... dots) {
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = pattern.getWidth() / 3f * (dots[i] % 3 + 0.5f);
            float y = pattern.getHeight() / 3f * (dots[i] / 3 + 0.5f);
            pattern.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                pattern.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The mail in the GreenMail inbox of this address. */
    protected jakarta.mail.internet.MimeMessage[] inbox(String address) {
        try {
            java.util.List<com.icegreen.greenmail.store.StoredMessage> stored = mail.getManagers().getImapHostManager()
                    .getInbox(mail.setUser(address, address, "pw-" + address)).getMessages();
            jakarta.mail.internet.MimeMessage[] messages = new jakarta.mail.internet.MimeMessage[stored.size()];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = stored.get(i).getMimeMessage();
            }
            return messages;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names the drawer's folder list holds, its rows shown or not. */
    protected static String folders(MainActivity main) {
        ListView folders = main.findViewById(R.id.folder_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < folders.getCount(); i++) {
            names.append(texts(folders.getAdapter().getView(i, null, folders)));
        }
        return names.toString();
    }

    /** The settings screen from the mailbox. */
    protected static com.sd.quantum.email.activity.SettingActivity settings(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_setting).performClick();
        return next(main, com.sd.quantum.email.activity.SettingActivity.class);
    }
}
