/*
 * Drives the mail app from its main screen against an in-process GreenMail server, one scenario
 * per test, and checks both what the screens show and what the server then holds. Each test seeds
 * the test account's folders through GreenMail, enters the mailbox through the inherited driver,
 * acts on views with clicks, and polls until local rows, server flags or folder contents match.
 * The private helpers read server state (`onServer`, `unseenInInbox`) or reach into pop-ups and
 * dialogs (`filter`, `dialog`, `more`, `tapAttachment`). The server object `mail` is shared by
 * every test, so each scenario creates the folders and messages it relies on.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.activity.WatchActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.pullrefresh.MaterialRefreshLayout;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.Watermark;

import unnamed.FolderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jakarta.mail.Flags;

/**
 * The mailbox from the app's start with a GreenMail account bound: the list, its folders, refresh and paging,
 * filters and marks.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobsTest extends AppDriver {

    /**
     * One address serves as login, user name and mailbox owner, and each test's mail is delivered
     * to it.
     */
    private static final String ALICE = "alice@example.net";

    /**
     * Registers the account with password "pw-" plus the address and returns the GreenMail user
     * that later delivery and folder calls need.
     */
    private GreenMailUser alice() {
        return mail.setUser(ALICE, ALICE, "pw-" + ALICE);
    }

    /**
     * Delivers a plain text mail whose body is "Body of " followed by the subject, which the
     * reader checks later match.
     */
    private void deliver(String subject) throws Exception {
        alice().deliver(GreenMailUtil.createTextEmail(ALICE, "carol@example.net", subject, "Body of " + subject,
                mail.getSmtp().getServerSetup()));
    }

    @Test
    public void theInboxPagesRefreshesFiltersAndOtherFoldersShowTheirMail() throws Exception {
        // Twelve plain mails plus the attachment mail make 13 in the inbox, so the first page
        // cannot show them all.
        for (int i = 1; i <= 12; i++) {
            deliver("Mail " + i + ".");
        }
        GreenMailUtil.sendAttachmentEmail(ALICE, "carol@example.net", "With a file", "See it", "hello".getBytes(),
                "text/plain", "note.txt", "a note", mail.getSmtp().getServerSetup());
        MailFolder projects = mail.getManagers().getImapHostManager().createMailbox(alice(), "Projects");
        projects.store(GreenMailUtil.createTextEmail(ALICE, "dave@example.net", "Project plan", "Plan",
                mail.getSmtp().getServerSetup()));

        MainActivity main = inMailbox(ALICE);
        // With 13 mails, the assertions expect the first page to hold the newest 10 (the
        // attachment mail and Mail 12 down to Mail 4), so Mail 1 to 3 wait for load more and the
        // unread label reads 10.
        waitFor(() -> shown(main).contains("With a file") && shown(main).contains("Mail 4."));
        assertFalse(shown(main).contains("Mail 1."));
        assertEquals("10" + main.getString(R.string.main_unread), ((TextView) main.findViewById(R.id.tv_not_read_count)).getText().toString());
        main.findViewById(R.id.ll_load_more).performClick();
        waitFor(() -> shown(main).contains("Mail 1."));

        deliver("Fresh news");
        MaterialRefreshLayout pull = main.findViewById(R.id.refresh_layout);
        // Waits for the first refresh's spinner to go away, so the pull below starts while the
        // list is idle.
        waitFor(() -> !refreshing(pull));
        pull.autoRefresh();
        waitFor(() -> shown(main).contains("Fresh news"));

        // The attachment filter must keep the mail with note.txt and drop the plain "Fresh news"
        // mail.
        filter(main, R.id.ll_condition_annex);
        assertTrue(shown(main).contains("With a file"));
        assertFalse(shown(main).contains("Fresh news"));
        // Puts the filter back to all mail so the later steps see every row.
        filter(main, R.id.ll_condition_all);

        main.findViewById(R.id.tv_all_mark_read).performClick();
        // Marking all read must clear every unread flag in the local table first, then on the
        // server.
        waitFor(() -> LitePal.where("read = ?", "0").count(LocalMsg.class) == 0);
        waitFor(() -> unseenInInbox() == 0);

        openFolder(main, "Projects");
        waitFor(() -> shown(main).contains("Project plan") && !shown(main).contains("Fresh news"));
    }

    /** Whether the pull-to-refresh spinner shows. */
    private static boolean refreshing(ViewGroup pull) {
        // Finds a visible ProgressBar among the layout's direct children; the spinner counts as
        // shown only while one is visible.
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof ProgressBar && pull.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** Picks a filter of the list's pop-up. */
    private static void filter(MainActivity main, int id) {
        // Opening the pop-up first is required, since the filter items only exist in the newest
        // pop-up window's content view.
        main.findViewById(R.id.tv_all_pop).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Counts inbox messages on the server without the SEEN flag and rethrows any store error
     * unchecked, so it fits inside a waitFor lambda.
     */
    private long unseenInInbox() {
        try {
            return mail.getManagers().getImapHostManager().getInbox(alice()).getMessages().stream()
                    .filter(message -> !message.isSet(Flags.Flag.SEEN)).count();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages GreenMail holds in one of Alice's folders. */
    private java.util.List<com.icegreen.greenmail.store.StoredMessage> onServer(String folder) {
        try {
            // A folder the server no longer has yields an empty list instead of an error, so size
            // checks keep working after a deletion.
            MailFolder box = mail.getManagers().getImapHostManager().getFolder(alice(), folder);
            return box == null ? java.util.Collections.emptyList() : box.getMessages();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static View dialog() {
        // Only the most recently shown dialog is searched, so each call must come right after the
        // click that opens the wanted dialog.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void selectedMailIsMarkedMovedAndDeletedOnTheServerAndASwipeDeletesOne() throws Exception {
        mail.getManagers().getImapHostManager().createMailbox(alice(), "Archive");
        deliver("First");
        deliver("Second");
        deliver("Third");
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("First"));

        // The row's delete control moves one mail to the trash, so the trash must then hold
        // exactly 1 and the list must drop "Third".
        row(main, "Third").findViewById(R.id.item_message_delete).performClick();
        waitFor(() -> onServer(FolderUtils.getTrashFolderName()).size() == 1 && !shown(main).contains("Third"));

        // A long press starts selection mode, which the select-all and batch buttons below need.
        row(main, "First").findViewById(R.id.message_body).performLongClick();
        main.findViewById(R.id.tv_select_all).performClick();
        main.findViewById(R.id.ll_batch_mark).performClick();
        dialog().findViewById(R.id.batch_star).performClick();
        waitFor(() -> onServer("INBOX").stream().allMatch(m -> m.isSet(Flags.Flag.FLAGGED)));
        // The move dialog lists only folders the app already knows, so the test waits for Archive
        // to appear first.
        waitFor(() -> folders(main).contains("Archive"));
        main.findViewById(R.id.ll_batch_move).performClick();
        ViewGroup targets = dialog().findViewById(R.id.move_folder_container);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (texts(targets.getChildAt(i)).contains("Archive")) {
                targets.getChildAt(i).performClick();
            }
        }
        // After starring, First and Second move together: Archive then holds 2, the inbox 0, and
        // the list shows nothing.
        waitFor(() -> onServer("Archive").size() == 2 && onServer("INBOX").isEmpty() && shown(main).isEmpty());

        openFolder(main, "Archive");
        waitFor(() -> shown(main).contains("First") && shown(main).contains("Second"));
        row(main, "First").findViewById(R.id.message_body).performLongClick();
        main.findViewById(R.id.tv_select_all).performClick();
        main.findViewById(R.id.ll_batch_delete).performClick();
        // Choosing the complete delete removes the two archived mails without adding them to the
        // trash, so the trash stays at the 1 mail from the swipe.
        dialog().findViewById(R.id.batch_delete_complete).performClick();
        dialog().findViewById(R.id.tv_widget_confirm).performClick();
        waitFor(() -> onServer("Archive").isEmpty() && onServer(FolderUtils.getTrashFolderName()).size() == 1);
    }

    @Test
    public void aMoveTheServerDoesNotTakeEndsItsProgressAndSaysSo() throws Exception {
        mail.getManagers().getImapHostManager().createMailbox(alice(), "Archive");
        mail.getManagers().getImapHostManager().createMailbox(alice(), "Projects").store(GreenMailUtil.createTextEmail(ALICE,
                "dave@example.net", "Stays", "Plan", mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> folders(main).contains("Archive") && folders(main).contains("Projects"));
        openFolder(main, "Projects");
        waitFor(() -> shown(main).contains("Stays"));
        row(main, "Stays").findViewById(R.id.message_body).performLongClick();
        // Deleting the source folder on the server after the mail is selected makes the following
        // move fail.
        mail.getManagers().getImapHostManager().deleteMailbox(alice(), "Projects"); // by another client
        main.findViewById(R.id.ll_batch_move).performClick();
        ViewGroup targets = dialog().findViewById(R.id.move_folder_container);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (texts(targets.getChildAt(i)).contains("Archive")) {
                targets.getChildAt(i).performClick();
            }
        }
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(main.getString(R.string.watch_move_failed)));
        // A failed move must also close its progress dialog.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(onServer("Archive").isEmpty());
    }

    private static String body(WatchActivity reader) {
        // Reads the last HTML the reader's WebView was given and returns an empty string until a
        // page is loaded, so content checks simply fail and the wait retries.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) reader.findViewById(R.id.activity_watch_content_wv)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    @Test
    public void aTappedMailOpensReadWithItsNeighboursAndAProtectedOneIsWatermarked() throws Exception {
        deliver("Older one");
        jakarta.mail.internet.MimeMessage secret = GreenMailUtil.createTextEmail(ALICE, "carol@example.net", "Not for forwarding",
                "Keep this inside", mail.getSmtp().getServerSetup());
        // This header marks the mail as protected; the test expects such a mail to open with the
        // secure window flag and a watermark.
        secret.setHeader("X-Forward", "false");
        alice().deliver(secret);
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("Older one"));

        WatchActivity reader = open(main, "Older one");
        waitFor(() -> body(reader).contains("Body of Older one"));
        assertTrue(texts(reader.getWindow().getDecorView()).contains("carol@example.net"));
        // Opening one mail must set SEEN on the server for that mail only, so exactly 1 of the 2
        // is seen.
        waitFor(() -> onServer("INBOX").stream().filter(m -> m.isSet(Flags.Flag.SEEN)).count() == 1);
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // The protected mail arrived after the first one, and the previous-arrow is expected to
        // reach it from the reader.
        reader.findViewById(R.id.iv_msg_pre).performClick();
        waitFor(() -> body(reader).contains("Keep this inside"));
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ViewGroup page = reader.findViewById(R.id.rl_water_singer);
        // The watermark is expected as the last child of the page layout, found by its tag.
        assertEquals(Watermark.WATERMARK_TAG, page.getChildAt(page.getChildCount() - 1).getTag());
    }

    @Test
    public void aMailTooLargeToOpenIsRefusedAndALargeOneLoadsItsTextWhenOpened() throws Exception {
        // The body length equals the read limit, and the app must refuse to open it.
        alice().deliver(GreenMailUtil.createTextEmail(ALICE, "carol@example.net", "Huge", "x".repeat(BatchMessageTask.MailReadLimitEn),
                mail.getSmtp().getServerSetup()));
        // The body exceeds the content size limit by the length of "Large start ", so the list
        // does not hold its text and opening must fetch it.
        alice().deliver(GreenMailUtil.createTextEmail(ALICE, "carol@example.net", "Large", "Large start " + "y".repeat(BatchMessageTask.contentSizeLimit),
                mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("Large"));

        row(main, "Huge").findViewById(R.id.message_body).performClick();
        // Runs pending main-thread work without advancing the clock, so the toast is posted before
        // it is read.
        idle(java.time.Duration.ZERO);
        assertEquals(main.getString(R.string.watch_tip_two), ShadowToast.getTextOfLatestToast());
        // A refused mail must not start any activity.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);

        WatchActivity reader = open(main, "Large");
        waitFor(() -> body(reader).contains("Large start"));
    }

    /** Taps an item of the reader's more menu. */
    private static void more(WatchActivity reader, int id) {
        // The menu is a dialog that opens again on each call, so each action needs its own tap on
        // the more button.
        reader.findViewById(R.id.iv_msg_more).performClick();
        dialog().findViewById(id).performClick();
    }

    @Test
    public void theReaderMarksMovesAndDeletesOnTheServerAndABurnAfterReadingMailGoesOnLeave() throws Exception {
        mail.getManagers().getImapHostManager().createMailbox(alice(), "Archive");
        jakarta.mail.internet.MimeMessage burn = GreenMailUtil.createTextEmail(ALICE, "carol@example.net", "Burn me",
                "Read once", mail.getSmtp().getServerSetup());
        // This header marks the mail for burn after reading, which the test expects to be deleted
        // once the reader closes.
        burn.setHeader("X-Read-Fired", "read_fired");
        alice().deliver(burn);
        deliver("Drop me");
        deliver("Move me");
        deliver("Keep");
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("Burn me") && folders(main).contains("Archive"));

        WatchActivity reader = open(main, "Keep");
        waitFor(() -> body(reader).contains("Body of Keep") && onServer("INBOX").stream().anyMatch(m -> m.isSet(Flags.Flag.SEEN)));
        // Starring and then marking unread must leave one inbox mail flagged and not seen on the
        // server.
        more(reader, R.id.single_star);
        more(reader, R.id.single_unread);
        waitFor(() -> onServer("INBOX").stream().anyMatch(m -> m.isSet(Flags.Flag.FLAGGED) && !m.isSet(Flags.Flag.SEEN)));

        WatchActivity mover = open(main, "Move me");
        waitFor(() -> body(mover).contains("Body of Move me"));
        more(mover, R.id.single_move);
        ViewGroup targets = dialog().findViewById(R.id.move_folder_container);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (texts(targets.getChildAt(i)).contains("Archive")) {
                targets.getChildAt(i).performClick();
            }
        }
        // A move from the reader must also close it.
        waitFor(() -> onServer("Archive").size() == 1 && mover.isFinishing());

        WatchActivity dropper = open(main, "Drop me");
        more(dropper, R.id.ll_head_del);
        waitFor(() -> onServer(FolderUtils.getTrashFolderName()).size() == 1 && dropper.isFinishing());

        WatchActivity burner = open(main, "Burn me");
        waitFor(() -> body(burner).contains("Read once"));
        burner.onBackPressed();
        // Of the 4 inbox mails, one went to Archive and one to the trash, and the burned one is
        // gone. The inbox keeps only "Keep" and the trash still holds 1, so burning does not go
        // through the trash.
        waitFor(() -> onServer("INBOX").size() == 1 && onServer(FolderUtils.getTrashFolderName()).size() == 1);
    }

    @Test
    public void aLocalSentCopyOpensReadOnlyFromTheMailListOfItsRecipient() throws Exception {
        inMailbox(ALICE);
        // nothing in the app writes such a copy yet: the row a local sent copy is
        new LocalMsg().setAccount(ALICE).setFolderName("QuantumLocalSent").setUuid("copy-1").setSubject("Sent here")
                .setSenderAddress(ALICE).setRecipientAddress("bob@example.net").setText("Kept on the phone")
                .setSendDateMillis(System.currentTimeMillis()).setText_loaded(true).save();
        // The detail screen lists mail for the address passed under ADDRESS_KEY, here the local
        // copy's recipient.
        android.content.Intent detail = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.sd.quantum.email.activity.BlackWhiteListDetailActivity.class).putExtra("ADDRESS_KEY", "bob@example.net");
        com.sd.quantum.email.activity.BlackWhiteListDetailActivity list = show(
                com.sd.quantum.email.activity.BlackWhiteListDetailActivity.class, detail);
        ListView messages = list.findViewById(R.id.lv_message);
        // Builds the first row from the adapter instead of reading a laid-out child, then taps its
        // body.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.message_body).performClick();
        com.sd.quantum.email.activity.ReadOnlyActivity copy = next(list, com.sd.quantum.email.activity.ReadOnlyActivity.class);
        waitFor(() -> texts(copy.getWindow().getDecorView()).contains("Sent here"));
        // The read-only screen must stay open for a local copy instead of finishing at once.
        assertFalse(copy.isFinishing());
    }

    /** Taps the reader's attachment row of this name, as soon as it is loaded. */
    private static void tapAttachment(WatchActivity reader, String name) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView files = reader.findViewById(R.id.activity_watch_attachment_rv);
        // Waits until one local file row of this name reaches load state "4"; this is the state
        // the test treats as ready to tap.
        waitFor(() -> LitePal.where("name = ? and loadState = ?", name, "4").count(com.sd.quantum.email.table.LocalFile.class) == 1);
        waitFor(() -> texts(files).contains(name));
        idle(java.time.Duration.ofSeconds(1)); // the rows drop a second tap that follows at once
        for (int i = 0; i < files.getChildCount(); i++) {
            if (texts(files.getChildAt(i)).contains(name)) {
                files.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void attachmentsAreDownloadedOpenedAndAnImagePreviewsAndSaves() throws Exception {
        jakarta.mail.internet.MimeMessage message = withFiles(ALICE, "Files", "Two files", "note.txt", "pic.png");
        alice().deliver(message);
        MainActivity main = inMailbox(ALICE);
        WatchActivity reader = open(main, "Files");

        tapAttachment(reader, "note.txt");
        // A text attachment is handed to another app through an ACTION_VIEW intent.
        android.content.Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        // The downloaded file at the stored path must match the attachment's bytes exactly.
        assertEquals("content of note.txt", new String(java.nio.file.Files.readAllBytes(new java.io.File(
                LitePal.where("name = ?", "note.txt").findFirst(com.sd.quantum.email.table.LocalFile.class).getPath()).toPath())));

        tapAttachment(reader, "pic.png");
        com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity preview = next(reader,
                com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity.class);
        // The permission is granted before the long press, since saving from the preview reads
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        preview.findViewById(R.id.iv_single_preview).performLongClick();
        try {
            dialog().findViewById(R.id.ll_save_to_local).performClick();
        } catch (IllegalArgumentException e) {
            // Robolectric's media provider refuses the _data column that a device's takes for the copy's path
        }
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/SafeMailBox/download/images");
        // Exactly one regular file must end up in the app's image download folder.
        assertEquals(1, java.nio.file.Files.walk(saved.toPath()).filter(java.nio.file.Files::isRegularFile).count());
    }

    @Test
    public void theServicesFetchBodiesLeftOutOfTheListAndSyncTheShownFolderOnTheirTimer() throws Exception {
        alice().deliver(GreenMailUtil.createTextEmail(ALICE, "carol@example.net", "Large", "Large start " + "y".repeat(BatchMessageTask.contentSizeLimit),
                mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("Large"));
        // Listing alone leaves the large body unfetched.
        assertFalse(LitePal.where("subject = ?", "Large").findFirst(LocalMsg.class).isText_loaded());
        // Resuming the main screen starts the services that fetch bodies left out of the list.
        resume(main);
        waitFor(() -> LitePal.where("subject = ? and text_loaded = 1", "Large").count(LocalMsg.class) == 1);

        deliver("Later");
        // Each pass advances the looper 50 ms and sleeps 50 ms, so 1500 passes cover 75 s of
        // looper time, enough for one full timer minute.
        for (int i = 0; i < 1500 && !shown(main).contains("Later"); i++) { // its timer syncs each minute
            idle(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(shown(main).contains("Later"));
    }

    @Test
    public void aFolderGoneFromTheServerTellsWhyItCannotBeOpened() throws Exception {
        mail.getManagers().getImapHostManager().createMailbox(alice(), "Old");
        deliver("Kept");
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> folders(main).contains("Old") && shown(main).contains("Kept"));
        // The folder is deleted only after the app has listed it, so the app still offers it in
        // its folder list.
        mail.getManagers().getImapHostManager().deleteMailbox(alice(), "Old");

        openFolder(main, "Old");
        // The toast must name the missing folder.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Old"));
        // The list must not keep showing the previous folder's mail as if the switch had worked.
        assertFalse(shown(main).contains("Kept"));
    }
}
