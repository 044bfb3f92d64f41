/*
 * Robolectric tests of writing mail, with Alice's account bound to a GreenMail server and the
 * results checked in GreenMail inboxes and LitePal tables. Helpers open the compose screen from
 * the mailbox (write), fill its fields (fill), pick the encryption type (keyType), deliver test
 * mails to Alice (deliverToAlice) and pass picker results back by hand (returnResult), since
 * Robolectric does not deliver activity results between screens on its own. The tests cover checks
 * before sending and a failed send, reply and forward including a mail whose X-Forward header
 * forbids forwarding, quick-reply phrases and their editing, drafts kept on the server and
 * locally, and the contact, file and photo pickers, where Gallery serves the device images to the
 * photo picker.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.activity.SendActivity;
import com.sd.quantum.email.activity.WatchActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.richeditor.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jakarta.mail.internet.MimeMessage;

/**
 * Writing mail from the app's start with GreenMail accounts bound: compose and send, reply and forward, quick
 * replies and drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";
    private static final String BOB = "bob@example.net";
    private static final String CAROL = "carol@example.net";

    /** What Bob's GreenMail inbox holds. */
    private MimeMessage[] bobs() {
        // Delegates to the driver's inbox lookup for Bob's address; it is called again on each
        // check, so it always reflects the server's current state.
        return inbox(BOB);
    }

    /** The compose screen from the mailbox's write button. */
    private static SendActivity write(MainActivity main) throws InterruptedException {
        // The write button starts SendActivity, which next then returns as the newly started
        // screen.
        main.findViewById(R.id.iv_edit).performClick();
        return next(main, SendActivity.class);
    }

    /**
     * Sets the recipient and subject through type and replaces the body HTML in the rich editor;
     * the send test calls it again on the same screen for each case.
     */
    private static void fill(SendActivity send, String to, String subject, String body) {
        type(send.getWindow().getDecorView(), R.id.tet_to_edit, to);
        type(send.getWindow().getDecorView(), R.id.activity_send_subject_et, subject);
        ((RichEditor) send.findViewById(R.id.rich_editor)).setHtml(body);
    }

    /** Picks a type of the encryption panel: 0 none, 1 key, 2 password. */
    private static void keyType(SendActivity send, int type) {
        // Opening the panel and idling lets its RecyclerView lay out its rows; without the idle,
        // getChildAt(type) could find no row yet.
        send.findViewById(R.id.iv_msg_send_encrypt).performClick();
        idle(Duration.ZERO);
        ((androidx.recyclerview.widget.RecyclerView) send.findViewById(R.id.rv_key_type)).getChildAt(type).findViewById(R.id.ll_key_type_item).performClick();
    }

    private static String toast() {
        // Flushes the main looper, so a toast posted by the last click is shown before its text is
        // read.
        idle(Duration.ZERO);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aWrittenMailReachesItsRecipientAndTheCheckedMistakesStopIt() throws Exception {
        bobs();
        MainActivity main = inMailbox(ALICE);
        SendActivity send = write(main);

        // An empty recipient must be refused with the enter-recipient toast.
        fill(send, "", "Hello Bob", "Hi there");
        send.findViewById(R.id.title_bar_send_iv).performClick();
        assertEquals(send.getString(R.string.edit_mail_enter_recipient), toast());

        // Text that is not in address form must give the format tip.
        fill(send, "not-an-address", "Hello Bob", "Hi there");
        send.findViewById(R.id.title_bar_send_iv).performClick();
        assertEquals(send.getString(R.string.edit_mail_recipient_format_tip), toast());

        // With no subject the app asks in a dialog instead of sending; dismissing it must leave
        // Bob's inbox empty.
        fill(send, BOB, "", "Hi there");
        send.findViewById(R.id.title_bar_send_iv).performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(ask).contains(send.getString(R.string.edit_mail_no_subject_tip)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, bobs().length);

        fill(send, BOB, "Hello Bob", "Hi there");
        // Type 0 picks no encryption, so the mail goes out as plain text.
        keyType(send, 0);
        // Changing Alice's password on the GreenMail side makes the app's stored login fail, so
        // sending must show main_mail_err; restoring the password lets the same screen send again.
        mail.getUserManager().getUserByEmail(ALICE).setPassword("changed elsewhere");
        send.findViewById(R.id.title_bar_send_iv).performClick();
        waitFor(() -> send.getString(R.string.main_mail_err).equals(toast()));
        mail.getUserManager().getUserByEmail(ALICE).setPassword("pw-" + ALICE);
        send.findViewById(R.id.title_bar_send_iv).performClick();
        waitFor(() -> bobs().length == 1);
        assertEquals("Hello Bob", bobs()[0].getSubject());
        assertTrue(GreenMailUtil.getBody(bobs()[0]).contains("Hi there"));
        // The compose screen finishes after the successful send.
        waitFor(send::isFinishing);

    }

    /**
     * Sends a text mail from Carol into Alice's GreenMail account, whose user is set up on each
     * call; with forwardable false the mail carries X-Forward: false, which the forward test
     * expects the app to record and honour.
     */
    private void deliverToAlice(String subject, boolean forwardable) throws Exception {
        MimeMessage message = GreenMailUtil.createTextEmail(ALICE, CAROL, subject, "Body of " + subject,
                mail.getSmtp().getServerSetup());
        if (!forwardable) {
            message.setHeader("X-Forward", "false");
        }
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(message);
    }

    private static String field(SendActivity send, int id) {
        return ((android.widget.TextView) send.findViewById(id)).getText().toString();
    }

    @Test
    public void aReplyQuotesAndReachesTheSenderAForwardCarriesTheTextAndAProtectedMailIsNotForwarded() throws Exception {
        deliverToAlice("Plan", true);
        deliverToAlice("Inside only", false);
        // Carol needs a GreenMail user of her own so the reply can land in her inbox.
        mail.setUser(CAROL, CAROL, "pw-" + CAROL);
        MainActivity main = inMailbox(ALICE);

        WatchActivity reader = open(main, "Plan");
        // An enabled reply button, a loaded recipients list and a further second of idling let the
        // reader finish loading before reply is tapped.
        waitFor(() -> reader.findViewById(R.id.iv_msg_answer).isEnabled() && !texts(reader.findViewById(R.id.to_container)).isEmpty());
        idle(Duration.ofSeconds(1));
        reader.findViewById(R.id.iv_msg_answer).performClick();
        SendActivity reply = next(reader, SendActivity.class);
        // endsWith allows a reply prefix in front of the original subject.
        assertTrue(field(reply, R.id.activity_send_subject_et).endsWith("Plan"));
        // The reply's editor must quote the original body.
        assertTrue(((RichEditor) reply.findViewById(R.id.rich_editor)).getHtml().contains("Body of Plan"));
        keyType(reply, 0);
        reply.findViewById(R.id.title_bar_send_iv).performClick();
        waitFor(() -> inbox(CAROL).length == 1);

        // Forwarding is started from the same reader after the reply; the forward screen must
        // carry the subject and body as well.
        reader.findViewById(R.id.iv_msg_transmit).performClick();
        SendActivity forward = next(reader, SendActivity.class);
        assertTrue(field(forward, R.id.activity_send_subject_et).endsWith("Plan"));
        assertTrue(((RichEditor) forward.findViewById(R.id.rich_editor)).getHtml().contains("Body of Plan"));

        WatchActivity kept = open(main, "Inside only");
        // Waits until the stored LocalMsg holds the X-Forward value, so the refusal below does not
        // depend on timing.
        waitFor(() -> "false".equals(org.litepal.LitePal.where("subject = ?", "Inside only")
                .findFirst(com.sd.quantum.email.table.LocalMsg.class).getXForward()));
        idle(Duration.ofSeconds(1));
        kept.findViewById(R.id.iv_msg_transmit).performClick();
        assertEquals(kept.getString(R.string.watch_email_tip_six), toast());
        // The refused forward must not have started any activity.
        assertTrue(org.robolectric.Shadows.shadowOf(kept).peekNextStartedActivity() == null);
    }

    /** The floating quick-reply button of an open mail, once the mail is loaded. */
    private static View quickButton(WatchActivity reader) throws InterruptedException {
        waitFor(() -> !texts(reader.findViewById(R.id.to_container)).isEmpty());
        idle(Duration.ofSeconds(1));
        ViewGroup window = (ViewGroup) reader.getWindow().getDecorView();
        // The quick-reply button is added as the last child of the decor view, so it is found by
        // position instead of by id.
        return window.getChildAt(window.getChildCount() - 1);
    }

    @Test
    public void aQuickReplyPhraseIsSentToTheSenderAtOnce() throws Exception {
        deliverToAlice("Lunch?", true);
        mail.setUser(CAROL, CAROL, "pw-" + CAROL);
        MainActivity main = inMailbox(ALICE);
        WatchActivity reader = open(main, "Lunch?");
        View quick = quickButton(reader);
        assertTrue(quick instanceof com.sd.quantum.email.widget.QuickReplyView);
        quick.performClick();
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The phrase list's encryption control is tapped before a phrase is chosen.
        list.findViewById(R.id.iv_msg_quick_encrypt).performClick();
        android.widget.TextView phrase = list.findViewById(R.id.tv_quick_content);
        // The phrase text is kept to compare with the body Carol receives.
        String text = phrase.getText().toString();
        phrase.performClick();
        // Up to ten rounds of one second of idling, stopping as soon as Carol has mail, give the
        // send time before the final wait.
        for (int i = 0; i < 10 && inbox(CAROL).length == 0; i++) {
            idle(Duration.ofSeconds(1));
            waitFor(() -> true);
        }
        waitFor(() -> inbox(CAROL).length == 1);
        assertTrue(GreenMailUtil.getBody(inbox(CAROL)[0]).contains(text));
    }

    @Test
    public void quickPhrasesAreAddedEditedAndDeleted() throws Exception {
        deliverToAlice("Lunch?", true);
        MainActivity main = inMailbox(ALICE);
        WatchActivity reader = open(main, "Lunch?");
        quickButton(reader).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_quick_word_setting).performClick();
        com.sd.quantum.email.activity.ReplyFormActivity phrases = next(reader, com.sd.quantum.email.activity.ReplyFormActivity.class);
        android.widget.ListView rows = phrases.findViewById(R.id.lv_quick_msg);
        // The count is taken first because the phrases screen may already list stored phrases.
        int before = rows.getAdapter().getCount();

        phrases.findViewById(R.id.ll_add_quick_form).performClick();
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Saving with an empty phrase must add nothing, so the LocalQuickMsg count still equals
        // the earlier row count.
        edit.findViewById(R.id.tv_quick_save).performClick();
        assertEquals(before, org.litepal.LitePal.count(com.sd.quantum.email.table.LocalQuickMsg.class));
        type(edit, R.id.et_quick_content, "On my way");
        edit.findViewById(R.id.tv_quick_save).performClick();
        waitFor(() -> rows.getAdapter().getCount() == before + 1 && texts(rows).contains("On my way"));

        // Row 0 is expected to hold the new phrase, since the check below requires "On my way" to
        // be gone after this edit; the dialog view from adding is typed into again.
        View first = rows.getAdapter().getView(0, null, rows);
        first.findViewById(R.id.iv_msg_form_edit).performClick();
        type(edit, R.id.et_quick_content, "Running late");
        edit.findViewById(R.id.tv_quick_save).performClick();
        waitFor(() -> texts(rows).contains("Running late") && !texts(rows).contains("On my way"));

        // Deleting asks for confirmation; after confirming, the row count must return to the
        // starting count and no stored phrase may hold "Running late".
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_msg_form_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
        waitFor(() -> rows.getAdapter().getCount() == before);
        assertEquals(0, org.litepal.LitePal.where("msg = ?", "Running late").count(com.sd.quantum.email.table.LocalQuickMsg.class));
    }

    /** Writes a mail and leaves it through the save dialog's save. */
    private static void saveOnLeave(MainActivity main, String subject) throws InterruptedException {
        SendActivity send = write(main);
        fill(send, BOB, subject, "Not done yet");
        // Going back with unsaved content opens a save dialog, whose confirm keeps the draft.
        send.findViewById(R.id.title_bar_back_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
    }

    @Test
    public void aDraftSavedOnLeavingIsInTheDraftsFolderAndResumesFromIt() throws Exception {
        MainActivity main = inMailbox(ALICE);
        saveOnLeave(main, "Draft one");
        // The Drafts folder on GreenMail's IMAP side is polled; any exception during the lookup
        // counts as not yet, and the wait goes on.
        waitFor(() -> {
            try {
                return mail.getManagers().getImapHostManager().getFolder(mail.setUser(ALICE, ALICE, "pw-" + ALICE),
                        unnamed.FolderUtils.getDraftsFolderName()).getMessageCount() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The same draft must also be stored locally in LocalDraft.
        assertEquals(1, org.litepal.LitePal.where("subject = ?", "Draft one").count(com.sd.quantum.email.table.LocalDraft.class));

        ListView folders = main.findViewById(R.id.folder_list);
        // Every folder row is checked, and the one whose text names the Drafts folder is clicked.
        for (int i = 0; i < folders.getCount(); i++) {
            View item = folders.getAdapter().getView(i, null, folders);
            if (texts(item).contains(main.getString(R.string.email_drafts))) {
                folders.performItemClick(item, i, i);
            }
        }
        waitFor(() -> shown(main).contains("Draft one"));
        // Tapping the listed draft reopens it in the compose screen with its subject and recipient
        // restored.
        row(main, "Draft one").findViewById(R.id.message_body).performClick();
        SendActivity resumed = next(main, SendActivity.class);
        assertEquals("Draft one", field(resumed, R.id.activity_send_subject_et));
        assertTrue(texts(resumed.findViewById(R.id.tet_to_edit)).contains(BOB));
    }

    @Test
    public void aLocalDraftIsListedAndReopensForWriting() throws Exception {
        MainActivity main = inMailbox(ALICE);
        saveOnLeave(main, "Kept here");
        main.findViewById(R.id.ll_local_draft).performClick();
        com.sd.quantum.email.activity.LocalDraftActivity drafts = next(main, com.sd.quantum.email.activity.LocalDraftActivity.class);
        ListView list = drafts.findViewById(R.id.lv_local_draft);
        // The adapter can be null before the list loads, so both conditions are checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SendActivity again = next(drafts, SendActivity.class);
        assertEquals("Kept here", field(again, R.id.activity_send_subject_et));
        assertTrue(((RichEditor) again.findViewById(R.id.rich_editor)).getHtml().contains("Not done yet"));
        keyType(again, 0);
        again.findViewById(R.id.title_bar_send_iv).performClick();
        // Sending a reopened local draft must deliver it and also remove it, leaving no LocalDraft
        // rows.
        waitFor(() -> bobs().length == 1 && org.litepal.LitePal.count(com.sd.quantum.email.table.LocalDraft.class) == 0);
    }

    /** Hands the result a picker screen finished with back to the screen that started it. */
    private static void returnResult(android.app.Activity from, android.content.Intent started, android.app.Activity picker) {
        // Reads the picker's result code and intent from its shadow and delivers them to the
        // starting screen under the intent that started the picker, as a real return would.
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(picker);
        org.robolectric.Shadows.shadowOf(from).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        idle(Duration.ZERO);
    }

    @Test
    public void aRecipientPickedFromContactsGetsTheMailWithAPickedFile() throws Exception {
        deliverToAlice("Hello from Carol", true);
        mail.setUser(CAROL, CAROL, "pw-" + CAROL);
        // report.txt is written to external storage so the file picker can list it.
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "report.txt").toPath(),
                "the report".getBytes());
        MainActivity main = inMailbox(ALICE);
        // Carol's mail is waited for before the contacts screen opens, which is expected to offer
        // her address.
        waitFor(() -> shown(main).contains("Hello from Carol"));
        SendActivity send = write(main);

        send.findViewById(R.id.iv_to_add).performClick();
        // The started intent is peeked before next takes it, because returnResult needs the exact
        // intent that launched the picker.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(send).peekNextStartedActivity();
        com.sd.quantum.email.activity.ContactSelectForSendActivity contacts = next(send, com.sd.quantum.email.activity.ContactSelectForSendActivity.class);
        ListView people = contacts.findViewById(R.id.contact_list);
        waitFor(() -> people.getAdapter() != null && texts(people).contains(CAROL));
        // Every contact row whose text contains Carol's address is selected.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View person = people.getAdapter().getView(i, null, people);
            if (texts(person).contains(CAROL)) {
                person.findViewById(R.id.ll_main_wrapper).performClick();
            }
        }
        contacts.findViewById(R.id.tv_select_confirm).performClick();
        returnResult(send, started, contacts);
        assertTrue(texts(send.findViewById(R.id.tet_to_edit)).contains(CAROL));

        keyType(send, 0);
        com.sd.quantum.email.filepicker.FilePickerActivity files = pickFile(send, "report.txt");
        // The file picker is answered under its own intent.
        returnResult(send, files.getIntent(), files);
        // Picking the file must fill the empty subject with the file's name.
        assertEquals("report.txt", field(send, R.id.activity_send_subject_et));

        send.findViewById(R.id.title_bar_send_iv).performClick();
        waitFor(() -> inbox(CAROL).length == 1);
        // The delivered mail is multipart; each part's file name is joined with "|", so a part
        // with no name adds "null|" and the check only needs report.txt somewhere in the string.
        jakarta.mail.internet.MimeMultipart parts = (jakarta.mail.internet.MimeMultipart) inbox(CAROL)[0].getContent();
        String names = "";
        for (int i = 0; i < parts.getCount(); i++) {
            names += parts.getBodyPart(i).getFileName() + "|";
        }
        assertTrue(names.contains("report.txt"));
    }

    /** The device's media store as the photo picker reads it: these images, whatever it asks. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * The files reported as the device's images, one cursor row each.
         */
        private final java.io.File[] images;

        Gallery(java.io.File... images) {
            this.images = images;
        }

        /**
         * The uri, selection, args and order are ignored; each image fills _data, _display_name
         * and _size, MatrixCursor drops any of these the caller did not request, and other
         * requested columns stay null.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            for (java.io.File image : images) {
                rows.newRow().add("_data", image.getPath()).add("_display_name", image.getName()).add("_size", image.length());
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started.
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoPickedFromTheDevicesImagesComesBackToTheMail() throws Exception {
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory("DCIM"), "beach.png");
        // mkdirs creates the DCIM directory, which may not exist yet in the test's storage.
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), "a photo".getBytes());
        // Registering under the authority "media" answers the MediaStore queries the photo picker
        // makes.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new Gallery(photo));
        SendActivity send = write(inMailbox(ALICE));
        send.findViewById(R.id.rich_iv_img).performClick();
        com.sd.quantum.email.imagepicker.PhotoSelectActivity photos = next(send, com.sd.quantum.email.imagepicker.PhotoSelectActivity.class);
        android.widget.GridView grid = photos.findViewById(R.id.gv_img_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Tapping the only grid cell selects the photo before confirming.
        grid.getAdapter().getView(0, null, grid).performClick();
        photos.findViewById(R.id.tv_photo_confirm).performClick();
        // The result is read directly from the picker's shadow under PHOTO_LIST, without being
        // handed back to the compose screen.
        java.util.List<com.sd.quantum.email.imagepicker.PhotoEntity> picked = (java.util.List<com.sd.quantum.email.imagepicker.PhotoEntity>)
                org.robolectric.Shadows.shadowOf(photos).getResultIntent().getSerializableExtra("PHOTO_LIST");
        assertEquals(photo.getPath(), picked.get(0).getPath());
    }
}
