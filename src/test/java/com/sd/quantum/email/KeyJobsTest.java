/*
 * Robolectric tests of keys and encrypted mail, run under the zh-rCN resource qualifier except for
 * the soft-key test, which uses en. Most tests open Alice's mailbox and wait for CipherCache to
 * report success, then check the key quota panel and pulls, mail sealed with a key or a password,
 * revoking a mail for its recipient, read status, and a file too large for mail that is uploaded
 * to the cloud and opened by its recipient. asBob binds Bob's account beside Alice's, and the
 * reader's body is read from the last HTML its web view was given.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.sd.quantum.email.activity.MailAddedActivity;
import com.sd.quantum.email.activity.SendActivity;
import com.sd.quantum.email.activity.WatchActivity;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.richeditor.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Keys and encryption from the app's start, on the quantum-key SDK stand-in and the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // elsewhere the app keeps to a soft key, whose pull the licence check refuses
public class KeyJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";
    private static final String BOB = "bob@example.net";

    /**
     * Returns the data of the web view's last loadDataWithBaseURL call, or "" before any load, so
     * waitFor can poll it without a null check.
     */
    private static String body(WatchActivity reader) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) reader.findViewById(R.id.activity_watch_content_wv)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    private static String text(MainActivity main, int id) {
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void afterBindingTheKeyIsReadyAndTheLogoPanelShowsItsQuotaAndAnswersItsPull() throws Exception {
        MainActivity main = inMailbox(ALICE);
        // Both the cache's success flag and the visible quota panel are waited for, since the
        // panel is read next.
        waitFor(() -> CipherCache.isSucceed() && main.findViewById(R.id.ll_cipher_loaded_info).getVisibility() == View.VISIBLE);
        // With the key ready, the cached key type must be "0" and at least one platform auth token
        // must be stored.
        assertEquals("0", CipherCache.ukeyType);
        assertTrue(org.litepal.LitePal.count(com.sd.quantum.email.table.LocalPlatformAuthToken.class) > 0);
        long total = Long.parseLong(text(main, R.id.tv_total_cipher));
        // The quota figures must agree: for example a total of 100 and 30 used must show 70
        // remaining.
        assertEquals(total - Long.parseLong(text(main, R.id.tv_used_cipher)), Long.parseLong(text(main, R.id.tv_residue_cipher)));
        assertTrue(total > 0);

        // Toasts are reset so the toast read next comes from this pull.
        ShadowToast.reset();
        main.findViewById(R.id.tv_pull_cipher).performClick();
        idle(java.time.Duration.ZERO);
        String said = ShadowToast.getTextOfLatestToast();
        // Any of the three messages passes; the toast's text serves as the assertion's failure
        // message.
        assertTrue(said, main.getString(R.string.cipher_sufficient).equals(said) || main.getString(R.string.main_security_medium_eight).equals(said)
                || main.getString(R.string.main_security_medium_nine).equals(said));
    }

    /** The key screen from the settings. */
    private static com.sd.quantum.email.activity.CipherAndOrgActivity keyScreen(MainActivity main) throws InterruptedException {
        com.sd.quantum.email.activity.SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_cipher_and_org).performClick();
        return next(settings, com.sd.quantum.email.activity.CipherAndOrgActivity.class);
    }

    @Test
    public void aSimKeyIsNotPulledAsASoftKey() throws Exception {
        MainActivity main = inMailbox(ALICE);
        waitFor(CipherCache::isSucceed);
        com.sd.quantum.email.activity.CipherAndOrgActivity keys = keyScreen(main);
        keys.findViewById(R.id.tv_pull_cipher).performClick();
        idle(java.time.Duration.ZERO);
        String said = ShadowToast.getTextOfLatestToast();
        assertTrue(said, said.equals(keys.getString(R.string.cipher_sufficient)) || said.equals(keys.getString(R.string.main_security_medium_eight))
                || said.equals(keys.getString(R.string.main_security_medium_nine)));
    }

    @Test
    @Config(qualifiers = "en")
    public void aSoftKeyPullIsRefusedByTheLicenceCheck() throws Exception {
        MainActivity main = inMailbox(ALICE);
        com.sd.quantum.email.activity.CipherAndOrgActivity keys = keyScreen(main);
        ShadowToast.reset();
        keys.findViewById(R.id.tv_pull_cipher).performClick();
        // Null is checked first because no toast may have been shown yet.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("licence"));
        assertTrue(!CipherCache.isSucceed());
    }

    /** Writes to Bob from the mailbox, in the encryption mode given by its panel (1 key, 2 password). */
    private static void writeToBob(MainActivity main, String subject, String body, int mode, String password) throws InterruptedException {
        main.findViewById(R.id.iv_edit).performClick();
        SendActivity send = next(main, SendActivity.class);
        type(send.getWindow().getDecorView(), R.id.tet_to_edit, BOB);
        type(send.getWindow().getDecorView(), R.id.activity_send_subject_et, subject);
        ((RichEditor) send.findViewById(R.id.rich_editor)).setHtml(body);
        // Only mode 2 touches the panel; mode 1 sends with the panel's initial choice, which the
        // key tests expect to encrypt with a key.
        if (mode == 2) {
            send.findViewById(R.id.iv_msg_send_encrypt).performClick();
            idle(java.time.Duration.ZERO);
            ((androidx.recyclerview.widget.RecyclerView) send.findViewById(R.id.rv_key_type)).getChildAt(2)
                    .findViewById(R.id.ll_key_type_item).performClick();
            // The password dialog is the latest dialog after row 2 of the panel is picked.
            View ask = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            type(ask, R.id.et_keyword_bottom, password);
            ask.findViewById(R.id.tv_keyword_sure).performClick();
        }
        send.findViewById(R.id.title_bar_send_iv).performClick();
        // Waits for the compose screen to finish, as it does after a successful send.
        waitFor(send::isFinishing);
    }

    /** Bob's account bound beside Alice's, and his mailbox open. */
    private MainActivity asBob(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_account_add).performClick();
        MailAddedActivity added = bind(next(main, com.sd.quantum.email.activity.AddCountActivity.class), BOB);
        // Entering the mail from the bound screen starts a MainActivity, returned as Bob's
        // mailbox.
        added.findViewById(R.id.tv_enter_mail).performClick();
        return next(added, MainActivity.class);
    }

    @Test
    public void aKeyEncryptedMailIsSealedOnTheWayAndOpensForItsRecipient() throws Exception {
        MainActivity main = inMailbox(ALICE);
        waitFor(CipherCache::isSucceed);
        writeToBob(main, "Sealed", "Secret plan", 1, null);
        jakarta.mail.internet.MimeMessage sealed = inbox(BOB)[0];
        // The sealed mail must carry the group key id header, and its raw body must not contain
        // the plain text.
        assertTrue(sealed.getHeader(com.sd.quantum.email.kit.MailUtils.HEADER_GROUP_KEY_ID) != null);
        assertTrue(!com.icegreen.greenmail.util.GreenMailUtil.getBody(sealed).contains("Secret plan"));

        MainActivity bob = asBob(main);
        WatchActivity reader = open(bob, "Sealed");
        // Bob's reader must show the decrypted text.
        waitFor(() -> body(reader).contains("Secret plan"));
    }

    /** Switches the mailbox to another bound account from the drawer's account list. */
    private static void switchTo(MainActivity main, String address) {
        ListView accounts = main.findViewById(R.id.lv_account_list);
        // Every account row whose text contains the address is clicked.
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            View item = accounts.getAdapter().getView(i, null, accounts);
            if (texts(item).contains(address)) {
                accounts.performItemClick(item, i, i);
            }
        }
    }

    /** Opens a mail of the Sent folder, once the folder has listed it. */
    private static WatchActivity openSent(MainActivity main, String address, String subject) throws InterruptedException {
        openFolder(main, main.getString(R.string.email_sent));
        // Waits until the Sent mail is stored in LocalMsg, then refreshes the list so it shows the
        // mail before open looks for it.
        waitFor(() -> org.litepal.LitePal.where("account = ? and subject = ?", address, subject)
                .count(com.sd.quantum.email.table.LocalMsg.class) == 1);
        ((com.sd.quantum.email.pullrefresh.MaterialRefreshLayout) main.findViewById(R.id.refresh_layout)).autoRefresh();
        return open(main, subject);
    }

    @Test
    public void aRevokedRecipientCanNoLongerOpenAMailAndTheSenderSeesWhoReadTheOther() throws Exception {
        MainActivity main = inMailbox(ALICE);
        waitFor(CipherCache::isSucceed);
        writeToBob(main, "Sealed", "Secret plan", 1, null);
        writeToBob(main, "Withdrawn", "Not for Bob after all", 1, null);
        WatchActivity withdrawn = openSent(main, ALICE, "Withdrawn");
        // The revocation entry must appear on the sent key-encrypted mail.
        waitFor(() -> withdrawn.findViewById(R.id.re_revocation_key).getVisibility() == View.VISIBLE);
        withdrawn.findViewById(R.id.re_revocation_key).performClick();
        com.sd.quantum.email.activity.RevocationKeyActivity revoke = next(withdrawn, com.sd.quantum.email.activity.RevocationKeyActivity.class);
        // The recipient row is selected and the revocation confirmed; the screen finishes once it
        // is done.
        revoke.findViewById(R.id.iv_sjr_select).performClick();
        revoke.findViewById(R.id.tv_revocation_sure).performClick();
        waitFor(revoke::isFinishing);

        asBob(main);
        // After Bob is bound, the restarted app's mailbox is used as Bob's.
        MainActivity bob = restart();
        WatchActivity refused = open(bob, "Withdrawn");
        waitFor(() -> refused.findViewById(R.id.ll_revocation_tip_msg).getVisibility() == View.VISIBLE);
        // The revoked mail must show the revocation tip and never its text.
        assertTrue(!body(refused).contains("Not for Bob"));
        refused.onBackPressed();
        // The mail that was not revoked must still open for Bob.
        WatchActivity read = open(bob, "Sealed");
        waitFor(() -> body(read).contains("Secret plan"));

        switchTo(bob, ALICE);
        // Waits until the app's current account is Alice's before opening her Sent folder.
        waitFor(() -> ALICE.equals(EmailApplication.getConfig().getAccount()));
        WatchActivity own = openSent(bob, ALICE, "Sealed");
        waitFor(() -> own.findViewById(R.id.tv_email_read_status).getVisibility() == View.VISIBLE);
        own.findViewById(R.id.tv_email_read_status).performClick();
        com.sd.quantum.email.activity.EnEmailReadStatusActivity status = next(own, com.sd.quantum.email.activity.EnEmailReadStatusActivity.class);
        status.findViewById(R.id.tv_status_refresh).performClick();
        androidx.recyclerview.widget.RecyclerView readers = status.findViewById(R.id.rv_read_status);
        // The read-status list must name Bob, followed by the "|" separator, together with the
        // seen label.
        waitFor(() -> texts(readers).contains(BOB + "|") && texts(readers).contains(status.getString(R.string.watch_recipient_seen)));
    }

    @Test
    public void aPasswordMailOpensWithTheRightPasswordOnly() throws Exception {
        MainActivity main = inMailbox(ALICE);
        waitFor(CipherCache::isSucceed);
        writeToBob(main, "Locked", "<div>Behind a password</div>", 2, "tulip2026");
        assertTrue(!com.icegreen.greenmail.util.GreenMailUtil.getBody(inbox(BOB)[0]).contains("Behind a password"));
        asBob(main);
        MainActivity bob = restart();
        WatchActivity reader = open(bob, "Locked");
        // A password mail shows the password entry instead of its body.
        waitFor(() -> reader.findViewById(R.id.tv_command_sure).isShown());

        type(reader.getWindow().getDecorView(), R.id.et_command, "wrong-one");
        reader.findViewById(R.id.tv_command_sure).performClick();
        // Twenty rounds of 50 ms, about one second, give the wrong password time to be handled
        // before checking that the body is still hidden.
        for (int i = 0; i < 20; i++) {
            idle(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(!body(reader).contains("Behind a password"));

        type(reader.getWindow().getDecorView(), R.id.et_command, "tulip2026");
        idle(java.time.Duration.ofSeconds(5));
        // The second try, with the right password after five seconds of idling, must reveal the
        // body.
        reader.findViewById(R.id.tv_command_sure).performClick();
        waitFor(() -> body(reader).contains("Behind a password"));
    }

    /** survey.bin on the device, one byte above what a mail may carry, starting with "survey start". */
    private static java.io.File tooLargeForMail() throws java.io.IOException {
        java.io.File big = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "survey.bin");
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(big, "rw")) {
            out.write("survey start".getBytes());
            // setLength extends the file to MAX_ATTACHMENT_SIZE + 1 bytes after the 12 written
            // ones, so it is exactly one byte over the mail limit and picking it leads to the
            // cloud upload screen.
            out.setLength(com.sd.quantum.email.filepicker.FilePickerActivity.MAX_ATTACHMENT_SIZE + 1);
        }
        return big;
    }

    @Test
    public void aCloudUploadTheServerRefusesIsMarkedFailed() throws Exception {
        tooLargeForMail();
        MainActivity main = inMailbox(ALICE);
        waitFor(CipherCache::isSucceed);
        // The stored token is replaced with one the server will not accept, so the upload must
        // fail.
        com.sd.quantum.email.utils.SharePreferenceUtil.setAccountToken(main, "a session the server has ended");
        main.findViewById(R.id.iv_edit).performClick();
        SendActivity send = next(main, SendActivity.class);
        com.sd.quantum.email.filepicker.FilePickerActivity files = pickFile(send, "survey.bin");
        com.sd.quantum.email.activity.UploadCloudAttachmentActivity cloud = next(files, com.sd.quantum.email.activity.UploadCloudAttachmentActivity.class);
        waitFor(() -> cloud.getString(R.string.cloud_attachment_upload_err).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the error the first selected file is marked with status 3.
        assertEquals(3, com.sd.quantum.email.filepicker.PickerManager.getInstance().selectedFiles.get(0).getStatus());
    }

    @Test
    public void aFileTooLargeForMailGoesEncryptedToTheCloudAndTheRecipientOpensIt() throws Exception {
        java.io.File big = tooLargeForMail();
        MainActivity main = inMailbox(ALICE);
        waitFor(CipherCache::isSucceed);
        main.findViewById(R.id.iv_edit).performClick();
        SendActivity send = next(main, SendActivity.class);
        type(send.getWindow().getDecorView(), R.id.tet_to_edit, BOB);
        type(send.getWindow().getDecorView(), R.id.activity_send_subject_et, "Survey");
        ((RichEditor) send.findViewById(R.id.rich_editor)).setHtml("<div>The survey is attached</div>");
        com.sd.quantum.email.filepicker.FilePickerActivity files = pickFile(send, "survey.bin");
        com.sd.quantum.email.activity.UploadCloudAttachmentActivity cloud = next(files, com.sd.quantum.email.activity.UploadCloudAttachmentActivity.class);
        // Every selected file must reach status 2 before the cloud screen is confirmed.
        waitFor(() -> com.sd.quantum.email.filepicker.PickerManager.getInstance().selectedFiles.stream().allMatch(f -> f.getStatus() == 2));
        cloud.findViewById(R.id.tv_cloud_sure).performClick();
        // resume brings the compose screen back to the front after the picker and cloud screens.
        resume(send);
        send.findViewById(R.id.title_bar_send_iv).performClick();
        waitFor(send::isFinishing);
        // The delivered mail must carry the HEADER_FID header, pointing the recipient to the cloud
        // file.
        assertTrue(inbox(BOB)[0].getHeader(com.sd.quantum.email.kit.MailUtils.HEADER_FID) != null);

        asBob(main);
        MainActivity bob = restart();
        WatchActivity reader = open(bob, "Survey");
        waitFor(() -> body(reader).contains("survey.bin"));
        // The page's "imagelistener" JavaScript interface is fetched and its cloudFileClick(0) is
        // invoked by reflection, as tapping the first cloud file in the page would.
        Object page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) reader.findViewById(R.id.activity_watch_content_wv))
                .getJavascriptInterface("imagelistener");
        page.getClass().getMethod("cloudFileClick", int.class).invoke(page, 0);
        idle(java.time.Duration.ZERO);
        // Confirming the dialog starts the download.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
        // Waits for a LocalCloudFile row that has both its fid and its local path.
        waitFor(() -> org.litepal.LitePal.where("fid is not null and path is not null").count(com.sd.quantum.email.table.LocalCloudFile.class) == 1);
        java.io.File opened = new java.io.File(org.litepal.LitePal.findAll(com.sd.quantum.email.table.LocalCloudFile.class).get(0).getPath());
        // The download is complete once the local file is as long as the uploaded one.
        waitFor(() -> opened.length() == big.length());
        // The first 12 bytes, the length of "survey start", are read back to show the content came
        // through intact.
        byte[] start = new byte[12];
        try (java.io.FileInputStream in = new java.io.FileInputStream(opened)) {
            in.read(start);
        }
        assertEquals("survey start", new String(start));
    }
}
