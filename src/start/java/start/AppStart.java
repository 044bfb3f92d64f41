/*
 * Runs as a plain program: main hands the single Robolectric test to JUnit. The test starts both
 * servers, saves two service platform rows with the local one current, and brings up the launcher
 * activity. It then walks the view tree for visible texts and paints the screen, with any showing
 * dialog, into a PNG. Both servers are stopped at the end of start.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sd.quantum.email.activity.SplashActivity;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalServicePlatform;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backend.BackendServer;
import unnamed.UuidUtil;

/**
 * Starts the app as Android would, on Robolectric: EmailApplication, then the launcher activity of the manifest
 * (SplashActivity), with the back-end stand-in and GreenMail running on this machine and the service platform
 * setting pointing at the back end. Prints what the first screen and any dialog over it show, and draws them into
 * target/start/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // Runs the test outside any build tool and prints each failure's stack trace.
        for (Failure failure : JUnitCore.runClasses(AppStart.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 whatever the outcome, so a failure shows only in the printed
        // traces.
        System.exit(0);
    }

    @Test
    public void start() throws Exception {
        // The server is given port 0, and its actual port is read back through port() for the
        // addresses below.
        BackendServer backend = new BackendServer(0, Files.createTempDirectory("qmail-backend").toFile());
        backend.start();
        // dynamicPort gives SMTP and IMAP free ports, which are printed below.
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mail.start();
        String address = "http://127.0.0.1:" + backend.port();
        // the setting the service-platform screen writes: this machine's back end is the current platform
        UuidUtil.useDatabase("MsgDB");
        // The shared database was made current just above, so both rows are saved there. This
        // first row keeps the built-in platform listed but not current.
        new LocalServicePlatform().setPlatformAddress(UrlManager.APP_LOGIN_URL).setCipherIp(UrlManager.CIPHER_IP)
                .setCipherPort(UrlManager.CIPHER_PORT).setCurrentAddress(false).save();
        // The current row points both the platform address and the cipher host and port at the
        // local back end.
        new LocalServicePlatform().setPlatformAddress(address).setCipherIp("127.0.0.1")
                .setCipherPort(backend.port()).setCurrentAddress(true).save();
        System.out.println("back end " + address + ", GreenMail IMAP 127.0.0.1:" + mail.getImap().getPort()
                + " SMTP 127.0.0.1:" + mail.getSmtp().getPort());

        // setup() takes the activity through create, start, resume and visible, as a launch would.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs what the start posted to the main looper, so its effects are on screen before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts(screen, new StringBuilder()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing is ignored.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("dialog: " + texts(dialogView, new StringBuilder()));
        }
        System.out.println("platform " + UrlManager.APP_LOGIN_URL);
        draw(screen, dialogView, new File("target/start/first-screen.png"));
        mail.stop();
        backend.stop();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with all its children. Texts come depth
        // first in child order, each as "[text] ", and empty ones add nothing.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append('[').append(((TextView) view).getText()).append("] ");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /** The screen, with the dialog drawn over its middle. */
    private static void draw(View screen, View dialog, File file) throws Exception {
        // The screen must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Centres the dialog: a 320 by 470 screen and a 280 by 200 dialog give an offset of 20
            // and 135.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn into " + file.getPath());
    }
}
