/*
 * Runs the app's back-end client classes against a local BackendServer that each test starts on a
 * fresh temporary data folder, seeded with one password account and one version record. setUp
 * points the static UrlManager.APP_LOGIN_URL at that server so every client call in the test
 * reaches it, and tearDown puts the earlier value back before stopping the server. Each
 * callback-style client call is made blocking by await. Their callbacks fold success and failure
 * into distinct strings, so one assertEquals checks both the outcome and its value.
 */
package com.sd.quantum.email.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.utils.HttpClientUtil;
import com.sd.quantum.email.utils.OKHttpDownloadUtil;
import com.sd.quantum.email.utils.OKHttpUploadUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.version.RequestVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.BackendServer;

/** The app's back-end client classes against the back-end stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {

    /**
     * The number for the SMS-code flow; it differs from the seeded account 13800000001 that login
     * uses.
     */
    private static final String PHONE = "13912345678";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the test instance, which happens before setUp changes the field,
     * so tearDown can restore the value the rest of the run expects.
     */
    private final String saved = UrlManager.APP_LOGIN_URL;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new temporary folder per test keeps one test's server data from reaching the next.
        File data = Files.createTempDirectory("backend").toFile();
        // Seeds account 13800000001 with password pw1, which login() relies on, and version 2.0.0,
        // which the version test expects the server to report against the app's 1.0.0.
        Files.write(new File(data, "settings.json").toPath(),
                ("{\"users\":[{\"account\":\"13800000001\",\"password\":\"pw1\"}],"
                        + "\"version\":{\"version\":\"2.0.0\",\"name\":\"2.0.0\",\"notes\":\"fixes\",\"mandatory\":\"0\"}}").getBytes());
        // Port 0 is passed, and the actual port is read back through server.port() when building
        // the URL.
        server = new BackendServer(0, data);
        server.start();
        // Client classes build their requests from this static field, so it must be set before any
        // call in a test.
        UrlManager.APP_LOGIN_URL = "http://127.0.0.1:" + server.port();
    }

    @After
    public void tearDown() {
        UrlManager.APP_LOGIN_URL = saved;
        server.stop();
    }

    /**
     * Hands a new future to the call and blocks on it; get throws TimeoutException if no callback
     * completes it within 20 seconds.
     */
    private static <T> T await(Consumer<CompletableFuture<T>> start) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        start.accept(result);
        return result.get(20, TimeUnit.SECONDS);
    }

    private static String register(String code) throws Exception {
        // Success yields "token <token>"; any failure yields "refused", discarding the error text.
        return await(f -> Register.register(PHONE, code, "qmail-android", "v1.0.0", new Register.RegisterCallBack() {
            @Override
            public void success(String token) {
                f.complete("token " + token);
            }

            @Override
            public void failed(String err) {
                f.complete("refused");
            }
        }));
    }

    private static String login(String password) throws Exception {
        // Success passes the result through unchanged, and the test treats it as the token; a
        // failure yields "refused <code>".
        return await(f -> CodeLogin.passwordLogin("13800000001", password, "qmail-android", "v1.0.0", new CodeLogin.CodeLoginCallBack() {
            @Override
            public void success(String result) {
                f.complete(result);
            }

            @Override
            public void failed(String msg, String code) {
                f.complete("refused " + code);
            }
        }));
    }

    @Test
    public void smsCodeRegistersOnlyWhenItMatches() throws Exception {
        assertEquals("sent", await(f -> VerifyCode.get(PHONE, "qmail-android", "v1.0.0", new VerifyCode.VerifyCodeCallBack() {
            @Override
            public void success() {
                f.complete("sent");
            }

            @Override
            public void failed(String err) {
                f.complete(err);
            }
        })));
        // Reads the code the server issued for PHONE, so the test needs no SMS.
        String code = server.lastCode(PHONE);
        assertNotNull(code);
        // Picks a code sure to differ from the issued one: "1111" if it is "0000", otherwise
        // "0000".
        assertEquals("refused", register(code.equals("0000") ? "1111" : "0000"));
        assertTrue(register(code).startsWith("token "));
    }

    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        // The login result must be at least 16 word characters or hyphens long.
        assertTrue(login("pw1").matches("[\\w-]{16,}"));
        assertEquals("refused 4004", login("wrong"));
    }

    @Test
    public void uploadedFileComesBackByItsFidAndTheLicenceStaysRefused() throws Exception {
        // The upload and download calls take no token argument; the token is stored in preferences
        // before them.
        String token = login("pw1");
        SharePreferenceUtil.setAccountToken(context, token);
        File file = File.createTempFile("minutes", ".txt");
        Files.write(file.toPath(), "agreed".getBytes());

        // Index 9 is the file-upload path in UrlManagerTest; the returned fileUrl is the id passed
        // to the download, and an upload error becomes "error <code>", which fails the download.
        String fid = await(f -> OKHttpUploadUtil.uploadFile(UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(9), file, new OKHttpUploadUtil.CallBack() {
            @Override
            public void onUploading(int progress) {
            }

            @Override
            public void onUploadDone(String responseInfo, String fileUrl, String fileName) {
                f.complete(fileUrl);
            }

            @Override
            public void onUploadError(String errorMsg, String errorCode) {
                f.complete("error " + errorCode);
            }
        }));
        File back = new File(context.getCacheDir(), "minutes.txt");
        // Index 10 with the upload's id fetches the file into the cache folder; a failure
        // completes with its code, so the assertion shows it.
        assertEquals("ok", await(f -> OKHttpDownloadUtil.getInstance().download(context, UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(10), back, fid,
                new OKHttpDownloadUtil.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        f.complete("ok");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        f.complete(code);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                })));
        assertEquals("agreed", new String(Files.readAllBytes(back.toPath())));

        // The token check on the same token succeeds and reports "0" as the licence number.
        assertEquals("0", await(f -> CheckToken.check(token, new CheckToken.CheckTokenCallBack() {
            @Override
            public void success(String licenseNum) {
                f.complete(licenseNum);
            }

            @Override
            public void failed(String error) {
                f.complete(error);
            }
        })));
    }

    @Test
    public void versionCheckReadsTheNewerVersion() throws Exception {
        // The version request reports through a Handler message, so a separate HandlerThread
        // supplies a looper that can run while the test thread waits in await.
        HandlerThread thread = new HandlerThread("version");
        thread.start();
        Object data = await(f -> HttpClientUtil.requestAppVersion(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // On what 200 the message object is a map whose "data" entry holds the result; any
                // other message object is passed through and then fails the cast below.
                f.complete(msg.what == 200 ? ((Map<?, ?>) msg.obj).get("data") : msg.obj);
            }
        }, "1.0.0"));
        // Stops the looper once the result is in, so the thread does not outlive the test.
        thread.quit();
        assertEquals("2.0.0", ((RequestVersion) data).getVersion());
    }
}
