/*
 * Drives the mail app under Robolectric against a GreenMail server to check folders, contacts,
 * search and the attachment list. Each test opens Alice's mailbox with inMailbox, clicks views and
 * follows each new screen with next. It then polls with waitFor until the GreenMail store (read
 * through onServer), the LitePal tables or the views agree with what was done. Where mail is
 * needed, it is delivered straight into Alice's GreenMail account before the mailbox opens. The
 * helpers contacts, addresses, hits and search wrap the screen steps that repeat.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.icegreen.greenmail.store.MailFolder;
import com.sd.quantum.email.activity.AddFolderActivity;
import com.sd.quantum.email.activity.FolderManageActivity;
import com.sd.quantum.email.activity.SettingActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Organising mail from the app's start with a GreenMail account bound: folders, contacts, search and the
 * attachment manager.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiseJobsTest extends AppDriver {

    /**
     * The one account every test opens; its GreenMail password is "pw-" followed by the address,
     * the same form every setUser call here uses.
     */
    private static final String ALICE = "alice@example.net";

    /** Whether GreenMail holds a folder of this name for Alice. */
    private boolean onServer(String folder) {
        try {
            // setUser is given the same login and password the tests give Alice, and the IMAP host
            // manager then looks the folder up by name for that user, giving null when there is
            // none.
            MailFolder box = mail.getManagers().getImapHostManager().getFolder(mail.setUser(ALICE, ALICE, "pw-" + ALICE), folder);
            return box != null;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers such as the conditions handed to
            // waitFor need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aFolderAddedFromTheDrawerIsMadeOnTheServerAndKeptForTheDrawer() throws Exception {
        MainActivity main = inMailbox(ALICE);
        main.findViewById(R.id.ll_add_folder).performClick();
        AddFolderActivity add = next(main, AddFolderActivity.class);
        // Saving is tried first with no name and then with inbox, which the mailbox already has,
        // and each must raise its own tip; only a fresh name may reach the server.
        add.findViewById(R.id.tv_folder_save).performClick();
        assertTrue(tip().contains("文件夹不能为空"));
        type(add.getWindow().getDecorView(), R.id.et_folder_name, "inbox");
        add.findViewById(R.id.tv_folder_save).performClick();
        assertTrue(tip().contains("文件夹已存在"));

        type(add.getWindow().getDecorView(), R.id.et_folder_name, "Projects");
        add.findViewById(R.id.tv_folder_save).performClick();
        // Both sides are polled: the folder must exist on GreenMail and exactly one LocalFolder
        // row of that name must be kept, so a doubled local row also fails.
        waitFor(() -> onServer("Projects") && LitePal.where("folderName = ?", "Projects").count(LocalFolder.class) == 1);
    }

    @Test
    public void foldersAreMadeRenamedAndDeletedFromTheFolderManager() throws Exception {
        MainActivity main = inMailbox(ALICE);
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_folder_manage).performClick();
        FolderManageActivity manage = next(settings, FolderManageActivity.class);
        ListView accounts = manage.findViewById(R.id.lv_folder_list);
        // The list is expected to settle on a single row, Alice's, once loading ends.
        waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);

        // getView builds a fresh row for position 0, and its add, edit and delete buttons are
        // clicked on that row rather than on a view drawn on screen.
        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.ll_add_folder).performClick();
        // The add button opens a dialog, and its name field and save button are read from that
        // dialog's window.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(sheet, R.id.et_bottom_folder_name, "Plans");
        sheet.findViewById(R.id.tv_bottom_folder_save).performClick();
        waitFor(() -> onServer("Plans") && LitePal.where("folderName = ?", "Plans").count(LocalFolder.class) == 1);

        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.folder_edit).performClick();
        type(sheet, R.id.et_bottom_folder_name, "Plans 2027");
        sheet.findViewById(R.id.tv_bottom_folder_save).performClick();
        // A rename passes only when the new name exists on the server, the old one is gone and the
        // local row carries the new name.
        waitFor(() -> onServer("Plans 2027") && !onServer("Plans") && LitePal.where("folderName = ?", "Plans 2027").count(LocalFolder.class) == 1);

        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.folder_delete).performClick();
        // Deleting asks again in a second dialog, so the confirm button is taken from the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_folder_delete_confirm).performClick();
        waitFor(() -> !onServer("Plans 2027") && LitePal.where("folderName = ?", "Plans 2027").count(LocalFolder.class) == 0);
        // The prefix pattern Plans% matches both the first and the renamed name, so no local row
        // of either may survive.
        assertEquals(0, LitePal.where("folderName like ?", "Plans%").count(LocalFolder.class));
    }

    private static com.sd.quantum.email.activity.ContactActivity contacts(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_contact).performClick();
        return next(main, com.sd.quantum.email.activity.ContactActivity.class);
    }

    /** Types into the address rows of the contact form, adding rows as needed. */
    private static void addresses(com.sd.quantum.email.activity.AddContactActivity form, String... addresses) {
        android.view.ViewGroup rows = form.findViewById(R.id.ll_address_container);
        for (int i = 0; i < addresses.length; i++) {
            // The form is assumed to start with one row: when row i is missing, the add button on
            // row i - 1 makes it, so for a list of two addresses on a fresh form row 0 adds row 1.
            if (rows.getChildCount() <= i) {
                rows.getChildAt(i - 1).findViewById(R.id.iv_contact_add_address).performClick();
            }
            // Rows already present are typed over, which lets a second call replace the two
            // addresses of an earlier one.
            type(rows.getChildAt(i), R.id.et_contact_address, addresses[i]);
        }
    }

    @Test
    public void aContactAddedByHandIsListedFoundAndItsMistakesAreRefused() throws Exception {
        MainActivity main = inMailbox(ALICE);
        com.sd.quantum.email.activity.ContactActivity list = contacts(main);
        list.findViewById(R.id.iv_contact_add).performClick();
        com.sd.quantum.email.activity.AddContactActivity form = next(list, com.sd.quantum.email.activity.AddContactActivity.class);
        // The form is saved after each step: with no name, then with a name but no address, then
        // with one address twice, and each must raise its own tip before two distinct addresses
        // are accepted.
        form.findViewById(R.id.tv_contact_save).performClick();
        assertTrue(tip().contains(form.getString(R.string.contact_fill_name)));
        type(form.getWindow().getDecorView(), R.id.et_contact_name, "Dora Lane");
        form.findViewById(R.id.tv_contact_save).performClick();
        assertTrue(tip().contains(form.getString(R.string.tips_fill_email_address)));
        addresses(form, "dora@example.net", "dora@example.net");
        form.findViewById(R.id.tv_contact_save).performClick();
        assertTrue(tip().contains(form.getString(R.string.tips_fill_email_address_tip)));
        addresses(form, "dora@example.net", "dora@work.example");
        form.findViewById(R.id.tv_contact_save).performClick();
        waitFor(form::isFinishing);

        ListView people = list.findViewById(R.id.contact_list_setting);
        // The list is resumed so it reloads with the new contact; showing either the name or the
        // work address counts.
        resume(list);
        waitFor(() -> texts(people).contains("dora@work.example") || texts(people).contains("Dora Lane"));
        type(list.getWindow().getDecorView(), R.id.et_contact_keyword, "work.example");
        // The keyword matches only the second address's domain, yet the row found must still show
        // the name Dora.
        waitFor(() -> people.getAdapter().getCount() >= 1 && texts(people).contains("Dora"));
        type(list.getWindow().getDecorView(), R.id.et_contact_keyword, "nobody-here");
        waitFor(() -> people.getAdapter().getCount() == 0);
    }

    @Test
    public void aContactsPageListsTheMailExchangedAndWritesToThemAndDeletesThem() throws Exception {
        // Erin writes to Alice before the mailbox opens, and the contact list is then expected to
        // hold one entry made from that mail.
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(ALICE,
                "erin@example.net", "From Erin", "Hello", mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("From Erin"));
        com.sd.quantum.email.activity.ContactActivity list = contacts(main);
        ListView people = list.findViewById(R.id.contact_list_setting);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
        // performItemClick with the row built by getView opens the contact's page, as a tap on the
        // first row would.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        com.sd.quantum.email.activity.ContactDetailActivity page = next(list, com.sd.quantum.email.activity.ContactDetailActivity.class);
        ListView mails = page.findViewById(R.id.lv_message);
        waitFor(() -> mails.getAdapter() != null && mails.getAdapter().getCount() == 1);
        // Alice has sent Erin nothing, so switching to the sent tab is expected to hide the
        // message list.
        page.findViewById(R.id.tv_email_sent).performClick();
        assertEquals(View.GONE, mails.getVisibility());

        page.findViewById(R.id.tv_write_message).performClick();
        com.sd.quantum.email.activity.SendActivity write = next(page, com.sd.quantum.email.activity.SendActivity.class);
        assertTrue(texts(write.findViewById(R.id.tet_to_edit)).contains("erin@example.net"));

        page.findViewById(R.id.iv_contact_more).performClick();
        // Delete sits in the menu behind the more icon, and a further dialog asks for
        // confirmation; only then must all LocalContact rows be gone and the page be closing.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_contact_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> LitePal.count(com.sd.quantum.email.table.LocalContact.class) == 0 && page.isFinishing());
    }

    /** The mail a search shows: none while it shows its empty state. */
    private static int hits(com.sd.quantum.email.activity.SearchAllActivity screen) {
        ListView found = screen.findViewById(R.id.lv_message);
        // While the result area is hidden the screen is in its empty state and the adapter's count
        // is not read, so leftovers from an earlier search are not counted.
        return screen.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE ? found.getAdapter().getCount() : 0;
    }

    /** Searches the keyword in a scope of the search screen (0 all, 1 sender, 2 recipient, 3 subject, 4 content). */
    private static ListView search(com.sd.quantum.email.activity.SearchAllActivity screen, int scope, String keyword) {
        androidx.recyclerview.widget.RecyclerView scopes = screen.findViewById(R.id.rl_search_title);
        // The scope row is a RecyclerView whose children exist only after layout, so the looper
        // runs 100 ms before getChildAt picks the chosen tab.
        idle(Duration.ofMillis(100));
        scopes.getChildAt(scope).findViewById(R.id.tv_title).performClick();
        type(screen.getWindow().getDecorView(), R.id.et_search_keyword, keyword);
        return screen.findViewById(R.id.lv_message);
    }

    @Test
    public void aSearchFindsMailByEachScopeAndContactsAndOpensAResult() throws Exception {
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(ALICE,
                "frank@example.net", "Budget review", "numbers inside", mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("Budget review"));
        main.findViewById(R.id.iv_search).performClick();
        com.sd.quantum.email.activity.SearchAllActivity screen = next(main, com.sd.quantum.email.activity.SearchAllActivity.class);

        ListView found = search(screen, 0, "frank");
        waitFor(() -> hits(screen) == 1 && screen.findViewById(R.id.lv_contact).getVisibility() == View.VISIBLE);
        search(screen, 1, "frank");
        waitFor(() -> hits(screen) == 1);
        // Traced through the one mail from frank, subject Budget review, body numbers inside:
        // subject scope with numbers gives 0, content scope gives 1, and recipient scope with
        // frank gives 0 because frank only sent it.
        search(screen, 3, "numbers");
        waitFor(() -> hits(screen) == 0);
        search(screen, 4, "numbers");
        waitFor(() -> hits(screen) == 1);
        search(screen, 2, "frank");
        waitFor(() -> hits(screen) == 0);

        search(screen, 3, "Budget");
        waitFor(() -> hits(screen) == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.message_body).performClick();
        next(screen, com.sd.quantum.email.activity.WatchActivity.class);
    }

    @Test
    public void downloadedAttachmentsAreListedFilteredAndOpened() throws Exception {
        // One mail carrying a text file and an image is delivered for the attachment list to hold.
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(withFiles(ALICE, "Files", "Two files", "note.txt", "pic.png"));
        MainActivity main = inMailbox(ALICE);
        open(main, "Files");
        // Opening the mail starts work on its attachments; the test goes on once both LocalFile
        // rows reach load state 4.
        waitFor(() -> LitePal.where("loadState = ?", "4").count(com.sd.quantum.email.table.LocalFile.class) == 2);

        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_attachment_manage).performClick();
        com.sd.quantum.email.activity.AttachmentManageActivity files = next(settings, com.sd.quantum.email.activity.AttachmentManageActivity.class);
        ListView list = files.findViewById(R.id.lv_attachment_manage_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The image filter narrows the two files to pic.png alone, and tapping that row opens the
        // single-photo preview.
        files.findViewById(R.id.rl_img).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && texts(list.getAdapter().getView(0, null, list)).contains("pic.png"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        next(files, com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity.class);

        files.findViewById(R.id.rl_img).performClick();
        // the list of both files comes first, so it cannot come after the one the keyword loads
        waitFor(() -> list.getAdapter().getCount() == 2);
        type(files.getWindow().getDecorView(), R.id.et_attachment_keyword, "note");
        waitFor(() -> list.getAdapter().getCount() == 1 && texts(list.getAdapter().getView(0, null, list)).contains("note.txt"));
        // note.txt is not an image, so tapping it starts an ACTION_VIEW intent instead of the
        // preview.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(files).getNextStartedActivity().getAction());
    }
}
