/*
 * Exercises the help screens reached from settings under Robolectric. These are suggestions and
 * crash logs mailed to a GreenMail feedback mailbox, the about page, the version check and
 * mandatory updates, the developer and phone links, and the VPN start for an intranet account.
 * Version answers are fed through backend.setting before the mailbox opens. Tests that mail first
 * create the FEEDBACK user on GreenMail and then poll inbox(FEEDBACK). feedback and suggestion
 * chain the clicks from settings down to the page a test needs.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.activity.FeedbackActivity;
import com.sd.quantum.email.activity.ForUsActivity;
import com.sd.quantum.email.activity.SettingActivity;
import com.sd.quantum.email.gdmy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feedback, logs, about and the other helper screens from the app's start with a GreenMail account bound.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";
    /**
     * The address the app mails feedback to, which the developer page must also list.
     */
    private static final String FEEDBACK = "feedback@example.net";

    /** The settings' feedback page. */
    private static FeedbackActivity feedback(MainActivity main) throws InterruptedException {
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_feedback).performClick();
        return next(settings, FeedbackActivity.class);
    }

    /** The suggestion screen from the settings' feedback page. */
    private static com.sd.quantum.email.activity.SuggestionUploadActivity suggestion(MainActivity main) throws InterruptedException {
        FeedbackActivity feedback = feedback(main);
        feedback.findViewById(R.id.ll_suggestion_upload).performClick();
        return next(feedback, com.sd.quantum.email.activity.SuggestionUploadActivity.class);
    }

    @Test
    public void aSuggestionIsMailedToTheFeedbackAddress() throws Exception {
        mail.setUser(FEEDBACK, FEEDBACK, "pw-" + FEEDBACK);
        com.sd.quantum.email.activity.SuggestionUploadActivity suggestion = suggestion(inMailbox(ALICE));
        type(suggestion.getWindow().getDecorView(), R.id.et_contact_name, "Alice");
        type(suggestion.getWindow().getDecorView(), R.id.tv_crash_content, "A dark theme for the reader, please");
        suggestion.findViewById(R.id.tv_feedback_send).performClick();
        // The suggestion goes out as mail, so the feedback inbox is polled until one message
        // arrives, and its body must hold the typed text.
        waitFor(() -> inbox(FEEDBACK).length == 1);
        assertTrue(GreenMailUtil.getBody(inbox(FEEDBACK)[0]).contains("A dark theme for the reader"));
    }

    @Test
    public void theAboutPageLeadsToTheAgreementAndThePolicy() throws Exception {
        MainActivity main = inMailbox(ALICE);
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_for_us).performClick();
        ForUsActivity about = next(settings, ForUsActivity.class);
        // Each link on the about page is checked by the activity it starts.
        about.findViewById(R.id.ll_user_agreement).performClick();
        next(about, com.sd.quantum.email.activity.UserServiceAgreementActivity.class);
        about.findViewById(R.id.ll_info_protect).performClick();
        next(about, com.sd.quantum.email.activity.PersonInfoProtectActivity.class);
    }

    @Test
    public void theVersionCheckOffersANewerVersionWithItsNotes() throws Exception {
        com.google.gson.JsonObject newer = new com.google.gson.JsonObject();
        newer.addProperty("version", "99.0.0");
        newer.addProperty("name", "Spring release");
        newer.addProperty("notes", "Faster search");
        // The backend answers the version check with this object, and its notes must show in the
        // dialog that follows.
        backend.setting("version", newer);
        MainActivity main = inMailbox(ALICE);
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_for_us).performClick();
        ForUsActivity about = next(settings, ForUsActivity.class);
        about.findViewById(R.id.ll_check_version).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Faster search"));
    }

    @Test
    public void aMandatoryUpdateWhosePackageIsNotSignedLikeTheAppIsRefusedAndEndsTheApp() throws Exception {
        // A temporary file of plain text is served as the update package, so it carries no valid
        // signature.
        java.io.File apk = java.io.File.createTempFile("update", ".apk");
        java.nio.file.Files.write(apk.toPath(), "a package signed by no one".getBytes());
        com.google.gson.JsonObject newer = new com.google.gson.JsonObject();
        newer.addProperty("version", "99.0.0");
        newer.addProperty("mandatory", "1");
        backend.setting("version", newer);
        backend.setting("package", new com.google.gson.JsonPrimitive(apk.getPath()));
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.first_new_version_donwload) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.first_new_version_donwload).performClick();
        android.widget.TextView progress = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_download_progress);
        // The refusal shows as the download-failed toast; no email.apk may be kept, and the
        // started home intent shows the app closing itself.
        waitFor(() -> main.getString(R.string.common_download_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!new java.io.File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "email.apk").exists());
        assertEquals("100", progress.getText().toString()); // the whole package came, and then the check refused it
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().hasCategory(android.content.Intent.CATEGORY_HOME));
    }

    @Test
    public void cancellingAMandatoryUpdateEndsTheApp() throws Exception {
        com.google.gson.JsonObject newer = new com.google.gson.JsonObject();
        newer.addProperty("version", "99.0.0");
        newer.addProperty("mandatory", "1");
        // A mandatory update is offered as the app starts, without opening the about page.
        backend.setting("version", newer);
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.first_new_version_cancel) != null);
        // Cancelling a mandatory update must also send the user to the home screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.first_new_version_cancel).performClick();
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().hasCategory(android.content.Intent.CATEGORY_HOME));
    }

    @Test
    public void withoutTheKeySdksLogsTheirUploadStopsBeforeAnyMail() throws Exception {
        mail.setUser(FEEDBACK, FEEDBACK, "pw-" + FEEDBACK);
        FeedbackActivity feedback = feedback(inMailbox(ALICE));
        feedback.findViewById(R.id.ll_cipher_log_upload).performClick();
        com.sd.quantum.email.activity.CipherLogUploadActivity upload = next(feedback, com.sd.quantum.email.activity.CipherLogUploadActivity.class);
        // The expected outcome is the compress-failed toast and a feedback inbox that stays empty.
        upload.findViewById(R.id.tv_upload).performClick();
        waitFor(() -> upload.getString(R.string.common_compress_file_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(0, inbox(FEEDBACK).length);
    }

    @Test
    public void theSuggestionPageLinksToTheDevelopersAddressesAndThePhonesDetails() throws Exception {
        com.sd.quantum.email.activity.SuggestionUploadActivity suggestion = suggestion(inMailbox(ALICE));
        android.widget.TextView declare = suggestion.findViewById(R.id.tv_suggestion_declare);
        // The test takes the first clickable span in the text as the developer link and the second
        // as the phone details link.
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) declare.getText())
                .getSpans(0, declare.getText().length(), android.text.style.ClickableSpan.class);
        links[0].onClick(declare);
        com.sd.quantum.email.activity.DeveloperActivity developer = next(suggestion, com.sd.quantum.email.activity.DeveloperActivity.class);
        assertTrue(texts(developer.findViewById(R.id.tv_developer_mails)).contains(FEEDBACK));
        links[1].onClick(declare);
        com.sd.quantum.email.activity.PhoneTypeActivity phone = next(suggestion, com.sd.quantum.email.activity.PhoneTypeActivity.class);
        // The phone page must name the device model Robolectric reports.
        assertTrue(texts(phone.findViewById(R.id.tv_phone_info)).contains(android.os.Build.MODEL));
    }

    @Test
    public void aCrashIsReportedAtTheNextStartAndItsLogIsMailedThenDeleted() throws Exception {
        mail.setUser(FEEDBACK, FEEDBACK, "pw-" + FEEDBACK);
        inMailbox(ALICE);
        // The default handler is called directly, so the app records the crash while the test
        // thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in the list"));
        MainActivity main = restart();
        // Four seconds of looper time let the restarted app raise its crash dialog.
        idle(java.time.Duration.ofSeconds(4));
        android.app.Dialog crash = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        crash.findViewById(R.id.tv_to_feedback).performClick();
        com.sd.quantum.email.activity.CrashUploadActivity logs = next(main, com.sd.quantum.email.activity.CrashUploadActivity.class);
        android.widget.ListView list = logs.findViewById(R.id.lv_crash_list);
        // The log's file name comes from the path saved for the last crash, and the row showing
        // that name is clicked to open its text.
        String name = new java.io.File(com.sd.quantum.email.utils.SharePreferenceUtil.getLastCrashLogPath(logs)).getName();
        waitFor(() -> list.getAdapter().getCount() >= 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        com.sd.quantum.email.activity.LogViewActivity log = next(logs, com.sd.quantum.email.activity.LogViewActivity.class);
        waitFor(() -> texts(log.getWindow().getDecorView()).contains("boom in the list"));

        logs.findViewById(R.id.tv_upload).performClick();
        waitFor(() -> inbox(FEEDBACK).length == 1);
        // A multipart content type shows the mail carries more than a plain body.
        assertTrue(String.valueOf(inbox(FEEDBACK)[0].getContentType()).startsWith("multipart"));
        java.io.File folder = new java.io.File(android.os.Environment.getDataDirectory(), "data/" + logs.getPackageName() + "/crash_logInfo");
        // A missing folder and an empty one both count as the logs having been deleted.
        waitFor(() -> folder.list() == null || folder.list().length == 0);
    }

    @Test
    public void anIntranetAccountStartsTheVpnTunnelWithTheEnginesSettings() throws Exception {
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null); // the user allowed the app's VPN before
        com.sd.quantum.email.activity.AddCountActivity add = loggedIn();
        startBinding(add, "dora@mail.test");
        waitFor(() -> org.robolectric.Shadows.shadowOf(add).peekNextStartedService() != null);
        // The library's status is expected to read 5 once the service start has been requested.
        assertEquals(5, com.sd.quantum.nativelib.interfaces.VpnSdkImp.vpnStatus);
        android.content.Intent tunnel = org.robolectric.Shadows.shadowOf(add).getNextStartedService();
        assertEquals(com.sd.quantum.nativelib.service.MyVpnService.class.getName(), tunnel.getComponent().getClassName());
        // The service's config extra is JSON whose ip and resources must both be filled.
        org.json.JSONObject settings = new org.json.JSONObject(tunnel.getStringExtra("config"));
        assertTrue(!settings.getString("ip").isEmpty() && !settings.getString("resources").isEmpty());
        // this machine gives the app no network interface: the service says so and the screen tells it
        org.robolectric.Robolectric.buildService(com.sd.quantum.nativelib.service.MyVpnService.class, tunnel).create().startCommand(0, 1);
        waitFor(() -> add.getString(R.string.main_mail_vpn_err_nine).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
