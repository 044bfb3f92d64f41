/*
 * Walks the settings screens under Robolectric with Alice's GreenMail mailbox open: gesture lock,
 * send defaults, theme colour, cache clearing, keyword and black/white-list marks, sync count and
 * nickname. Each test reaches SettingActivity through settings(main) and changes a setting by
 * clicking its views. It then checks the effect in SharePreferenceUtil, the LitePal tables or the
 * main list, resuming main where that list must reload. mark reads the type the mail list gives a
 * subject's row.
 */
package com.sd.quantum.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sd.quantum.email.activity.GestureAndFingerActivity;
import com.sd.quantum.email.activity.PatternLockerActivity;
import com.sd.quantum.email.activity.PatternVerifyActivity;
import com.sd.quantum.email.activity.SettingActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings from the app's start with a GreenMail account bound.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";

    /**
     * The prompt the pattern screen shows after each drawing.
     */
    private static String info(PatternLockerActivity lock) {
        return ((TextView) lock.findViewById(R.id.tv_pattern_msg_info)).getText().toString();
    }

    @Test
    public void aGestureLockIsSetTwiceAskedAtTheStartAndRemoved() throws Exception {
        MainActivity main = inMailbox(ALICE);
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_pattern_locker).performClick();
        GestureAndFingerActivity gesture = next(settings, GestureAndFingerActivity.class);
        gesture.findViewById(R.id.sw_gesture_open).performClick();
        PatternLockerActivity lock = next(gesture, PatternLockerActivity.class);
        View pattern = lock.findViewById(R.id.pattern_setter);
        // The first pattern 0-1-2-5 is held and the second, 0-1-2-4, differs, so the screen shows
        // tip three and stores nothing; drawing 0-1-2-5 again matches and the lock is stored.
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 4);
        assertEquals(lock.getString(R.string.setting_gesture_tip_three), info(lock));
        assertEquals("", SharePreferenceUtil.getPatternLock(lock));
        draw(pattern, 0, 1, 2, 5);
        assertTrue(!SharePreferenceUtil.getPatternLock(lock).isEmpty());

        // With a lock stored, a fresh start of the app must lead to the pattern check.
        next(launch(), PatternVerifyActivity.class);

        resume(gesture);
        // Clicking the switch again while the lock is on asks for the pattern, and drawing the
        // stored one clears it.
        gesture.findViewById(R.id.sw_gesture_open).performClick();
        PatternLockerActivity unlock = next(gesture, PatternLockerActivity.class);
        draw(unlock.findViewById(R.id.pattern_setter), 0, 1, 2, 5);
        assertEquals("", SharePreferenceUtil.getPatternLock(unlock));
    }

    @Test
    public void sendSettingsChooseTheDefaultEncryptionAndTheQuickReplyButton() throws Exception {
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(ALICE,
                "carol@example.net", "Hello", "Hi", mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox(ALICE);
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_send_setting).performClick();
        com.sd.quantum.email.activity.SendSettingActivity send = next(settings, com.sd.quantum.email.activity.SendSettingActivity.class);
        // Each switch is clicked once from its starting state: one for default encryption and one
        // for the quick-reply button.
        send.findViewById(R.id.sw_open_encrypt).performClick();
        send.findViewById(R.id.sw_open_quick_reply).performClick();

        main.findViewById(R.id.iv_edit).performClick();
        com.sd.quantum.email.activity.SendActivity write = next(main, com.sd.quantum.email.activity.SendActivity.class);
        // With the defaults changed, the compose screen's send button must read edit_mail_send.
        assertEquals(write.getString(R.string.edit_mail_send), ((TextView) write.findViewById(R.id.title_bar_send_iv)).getText().toString());

        com.sd.quantum.email.activity.WatchActivity reader = open(main, "Hello");
        // Waiting for the recipients to fill is taken as the reader having loaded, before its
        // window is searched.
        waitFor(() -> !texts(reader.findViewById(R.id.to_container)).isEmpty());
        android.view.ViewGroup window = (android.view.ViewGroup) reader.getWindow().getDecorView();
        // Only the direct children of the decor view are checked for a QuickReplyView.
        for (int i = 0; i < window.getChildCount(); i++) {
            assertTrue(!(window.getChildAt(i) instanceof com.sd.quantum.email.widget.QuickReplyView));
        }
    }

    @Test
    public void aThemeColourFadesInAndTheScreensTakeIt() throws Exception {
        MainActivity main = inMailbox(ALICE);
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_theme).performClick();
        com.sd.quantum.email.activity.ThemeChangeActivity themes = next(settings, com.sd.quantum.email.activity.ThemeChangeActivity.class);
        themes.findViewById(R.id.tcb_theme_green).performClick();
        // Picking green passes through AntiSplashActivity and stores GREEN as the chosen theme.
        next(themes, com.sd.quantum.email.activity.AntiSplashActivity.class);
        assertEquals("GREEN", SharePreferenceUtil.getShowTheme(themes));
        int green = themes.getColor(R.color.green_theme_color);
        // The open settings screen's colour is polled until it reaches green, since it does not
        // change at once; a settings screen opened afterwards must read green straight away.
        waitFor(() -> unnamed.ThemeColorUtil.getThemeColor(settings) == green);
        assertEquals(green, unnamed.ThemeColorUtil.getThemeColor(settings(main)));
    }

    @Test
    public void clearingTheCacheForgetsStoredMailAndAttachmentFiles() throws Exception {
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(withFiles(ALICE, "Files", "One file", "note.txt"));
        MainActivity main = inMailbox(ALICE);
        open(main, "Files");
        waitFor(() -> org.litepal.LitePal.where("loadState = ?", "4").count(com.sd.quantum.email.table.LocalFile.class) == 1);
        // The stored attachment's path comes from its LocalFile row, so the file on disk can be
        // checked after the clear.
        java.io.File note = new java.io.File(org.litepal.LitePal.findAll(com.sd.quantum.email.table.LocalFile.class).get(0).getPath());
        assertTrue(note.exists());

        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_clear_msg).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_confirm).performClick();
        // Clearing must empty both LocalMsg and LocalFile and delete the file itself; the main
        // list must then show nothing.
        waitFor(() -> org.litepal.LitePal.count(com.sd.quantum.email.table.LocalMsg.class) == 0
                && org.litepal.LitePal.count(com.sd.quantum.email.table.LocalFile.class) == 0 && !note.exists());
        waitFor(() -> shown(main).isEmpty());
    }

    /** The kind of mark the mail list gives the row of this subject: "2" keyword, "3" black list, "4" white list. */
    private static String mark(MainActivity main, String subject) {
        android.widget.ListView list = main.findViewById(R.id.msg_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            com.sd.quantum.email.model.MsgItem item = (com.sd.quantum.email.model.MsgItem) list.getAdapter().getItem(i);
            if (subject.equals(item.getSubject())) {
                // The row is built before its type is read, so the item is read after the list has
                // drawn it.
                list.getAdapter().getView(i, null, list);
                return item.getMailType();
            }
        }
        throw new AssertionError(subject + " is not listed");
    }

    @Test
    public void keywordsAndBlackAndWhiteListsDecideTheRiskMarks() throws Exception {
        mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(ALICE,
                "offers@friendly.example", "Weekly lottery", "Win", mail.getSmtp().getServerSetup()));
        MainActivity main = inMailbox(ALICE);
        waitFor(() -> shown(main).contains("Weekly lottery"));
        // Before any keyword is set, the lottery mail must not carry the keyword mark.
        assertTrue(!"2".equals(mark(main, "Weekly lottery")));

        SettingActivity settings = settings(main);
        // Rows of type 1 exist before the test adds anything.
        assertTrue(org.litepal.LitePal.where("type = ?", "1").count(com.sd.quantum.email.table.LocalBlackAndWhiteList.class) > 0);
        settings.findViewById(R.id.ll_keyword_setting).performClick();
        com.sd.quantum.email.activity.KeywordActivity keywords = next(settings, com.sd.quantum.email.activity.KeywordActivity.class);
        keywords.findViewById(R.id.tv_keyword_add).performClick();
        // Runs pending main-looper work so the toast raised by the empty add is posted before it
        // is read.
        idle(java.time.Duration.ZERO);
        assertEquals(keywords.getString(R.string.setting_keyword_cannot_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(keywords.getWindow().getDecorView(), R.id.et_keyword, "lottery");
        keywords.findViewById(R.id.tv_keyword_add).performClick();
        // main is resumed so its list is marked again against the new keyword.
        resume(main);
        assertEquals("2", mark(main, "Weekly lottery"));

        settings.findViewById(R.id.ll_white_list_setting).performClick();
        com.sd.quantum.email.activity.AddBlackListActivity white = next(settings, com.sd.quantum.email.activity.AddBlackListActivity.class);
        type(white.getWindow().getDecorView(), R.id.et_black_list_address, "friendly.example");
        white.findViewById(R.id.tv_black_list_add).performClick();
        resume(main);
        // Listing the sender's domain friendly.example takes the mark from the keyword's 2 to 4.
        assertEquals("4", mark(main, "Weekly lottery"));

        androidx.recyclerview.widget.RecyclerView entries = white.findViewById(R.id.rv_black_list);
        // The list is a RecyclerView, so the looper runs 100 ms for its rows to lay out before the
        // first entry is long-pressed and deleted.
        idle(java.time.Duration.ofMillis(100));
        entries.getChildAt(0).performLongClick();
        white.findViewById(R.id.tv_black_list_delete).performClick();
        // After the delete no row of type 2 may remain, and the mark falls back to the keyword's
        // 2.
        assertEquals(0, org.litepal.LitePal.where("type = ?", "2").count(com.sd.quantum.email.table.LocalBlackAndWhiteList.class));
        resume(main);
        assertEquals("2", mark(main, "Weekly lottery"));
    }

    @Test
    public void theSyncCountSetsHowManyMailsALoadBringsAndAnAccountTakesANickname() throws Exception {
        // Each subject ends in a full stop, so a check for Mail 1. cannot be met by Mail 10. to
        // Mail 19.
        for (int i = 1; i <= 25; i++) {
            mail.setUser(ALICE, ALICE, "pw-" + ALICE).deliver(com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(ALICE,
                    "carol@example.net", "Mail " + i + ".", "Body", mail.getSmtp().getServerSetup()));
        }
        MainActivity main = inMailbox(ALICE);
        // Of the 25 mails, the first load must reach back to Mail 16. and stop before Mail 15.
        waitFor(() -> shown(main).contains("Mail 16.") && !shown(main).contains("Mail 15."));
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_sync_mail_count).performClick();
        com.sd.quantum.email.activity.MailSyncCountActivity counts = next(settings, com.sd.quantum.email.activity.MailSyncCountActivity.class);
        android.widget.ListView choices = counts.findViewById(R.id.lv_sync_count);
        // Picking the second count and loading more must reach back to Mail 1., the oldest.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        main.findViewById(R.id.ll_load_more).performClick();
        waitFor(() -> shown(main).contains("Mail 1."));

        android.view.ViewGroup accounts = settings.findViewById(R.id.ll_mail_container);
        // The first account row opens that account's page, which must show Alice's address; the
        // saved nickname is read back from her LocalConfig row.
        accounts.getChildAt(0).performClick();
        com.sd.quantum.email.activity.AccountManageActivity account = next(settings, com.sd.quantum.email.activity.AccountManageActivity.class);
        assertEquals(ALICE, ((TextView) account.findViewById(R.id.tv_manage_account)).getText().toString());
        type(account.getWindow().getDecorView(), R.id.et_manage_nickname, "Alice A.");
        account.findViewById(R.id.tv_manage_save).performClick();
        assertEquals("Alice A.", org.litepal.LitePal.where("account = ?", ALICE).findFirst(com.sd.quantum.email.table.LocalConfig.class).getNickName());
    }
}
