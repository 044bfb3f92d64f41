package com.sd.quantum.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.pullrefresh.MaterialRefreshLayout;
import com.sd.quantum.email.table.LocalMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jakarta.mail.Flags;

/**
 * The mailbox from the app's start with a GreenMail account bound: the list, its folders, refresh and paging,
 * filters and marks.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";

    private GreenMailUser alice() {
        return mail.setUser(ALICE, ALICE, "pw-" + ALICE);
    }

    private void deliver(String subject) throws Exception {
        alice().deliver(GreenMailUtil.createTextEmail(ALICE, "carol@example.net", subject, "Body of " + subject,
                mail.getSmtp().getServerSetup()));
    }

    /** The subjects the mail list holds, its rows shown or not. */
    private static String shown(MainActivity main) {
        ListView list = main.findViewById(R.id.msg_list);
        StringBuilder subjects = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            subjects.append(((MsgItem) list.getAdapter().getItem(i)).getSubject()).append('|');
        }
        return subjects.toString();
    }

    @Test
    public void theInboxPagesRefreshesFiltersAndOtherFoldersShowTheirMail() throws Exception {
        for (int i = 1; i <= 12; i++) {
            deliver("Mail " + i + ".");
        }
        GreenMailUtil.sendAttachmentEmail(ALICE, "carol@example.net", "With a file", "See it", "hello".getBytes(),
                "text/plain", "note.txt", "a note", mail.getSmtp().getServerSetup());
        MailFolder projects = mail.getManagers().getImapHostManager().createMailbox(alice(), "Projects");
        projects.store(GreenMailUtil.createTextEmail(ALICE, "dave@example.net", "Project plan", "Plan",
                mail.getSmtp().getServerSetup()));

        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("With a file") && shown(main).contains("Mail 4."));
        assertFalse(shown(main).contains("Mail 1."));
        main.findViewById(R.id.ll_load_more).performClick();
        waitFor(() -> shown(main).contains("Mail 1."));

        deliver("Fresh news");
        MaterialRefreshLayout pull = main.findViewById(R.id.refresh_layout);
        waitFor(() -> !refreshing(pull));
        pull.autoRefresh();
        waitFor(() -> shown(main).contains("Fresh news"));

        filter(main, R.id.ll_condition_annex);
        assertTrue(shown(main).contains("With a file"));
        assertFalse(shown(main).contains("Fresh news"));
        filter(main, R.id.ll_condition_all);

        main.findViewById(R.id.tv_all_mark_read).performClick();
        waitFor(() -> LitePal.where("read = ?", "0").count(LocalMsg.class) == 0);
        waitFor(() -> unseenInInbox() == 0);

        ListView folders = main.findViewById(R.id.folder_list);
        int position = -1;
        for (int i = 0; i < folders.getCount(); i++) {
            if (texts(folders.getAdapter().getView(i, null, folders)).contains("Projects")) {
                position = i;
            }
        }
        folders.performItemClick(folders.getAdapter().getView(position, null, folders), position, position);
        waitFor(() -> shown(main).contains("Project plan") && !shown(main).contains("Fresh news"));
    }

    /** Whether the pull-to-refresh spinner shows. */
    private static boolean refreshing(ViewGroup pull) {
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof ProgressBar && pull.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** Picks a filter of the list's pop-up. */
    private static void filter(MainActivity main, int id) {
        main.findViewById(R.id.tv_all_pop).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private long unseenInInbox() {
        try {
            return mail.getManagers().getImapHostManager().getInbox(alice()).getMessages().stream()
                    .filter(message -> !message.isSet(Flags.Flag.SEEN)).count();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
