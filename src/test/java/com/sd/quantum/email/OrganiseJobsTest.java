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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Organising mail from the app's start with a GreenMail account bound: folders, contacts, search and the
 * attachment manager.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiseJobsTest extends AppDriver {

    private static final String ALICE = "alice@example.net";

    /** Whether GreenMail holds a folder of this name for Alice. */
    private boolean onServer(String folder) {
        try {
            MailFolder box = mail.getManagers().getImapHostManager().getFolder(mail.setUser(ALICE, ALICE, "pw-" + ALICE), folder);
            return box != null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the tip that pops up last. */
    private static String tip() {
        idle(Duration.ZERO);
        return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    @Test
    public void aFolderAddedFromTheDrawerIsOnTheServerAndInTheDrawer() throws Exception {
        MainActivity main = inMailbox(ALICE);
        main.findViewById(R.id.ll_add_folder).performClick();
        AddFolderActivity add = next(main, AddFolderActivity.class);
        add.findViewById(R.id.tv_folder_save).performClick();
        assertTrue(tip().contains("文件夹不能为空"));
        type(add.getWindow().getDecorView(), R.id.et_folder_name, "inbox");
        add.findViewById(R.id.tv_folder_save).performClick();
        assertTrue(tip().contains("文件夹已存在"));

        type(add.getWindow().getDecorView(), R.id.et_folder_name, "Projects");
        add.findViewById(R.id.tv_folder_save).performClick();
        waitFor(() -> onServer("Projects") && texts(main.findViewById(R.id.folder_list)).contains("Projects"));
    }

    @Test
    public void foldersAreMadeRenamedAndDeletedFromTheFolderManager() throws Exception {
        MainActivity main = inMailbox(ALICE);
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.ll_folder_manage).performClick();
        FolderManageActivity manage = next(settings, FolderManageActivity.class);
        ListView accounts = manage.findViewById(R.id.lv_folder_list);
        waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);

        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.ll_add_folder).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(sheet, R.id.et_bottom_folder_name, "Plans");
        sheet.findViewById(R.id.tv_bottom_folder_save).performClick();
        waitFor(() -> onServer("Plans") && LitePal.where("folderName = ?", "Plans").count(LocalFolder.class) == 1);

        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.folder_edit).performClick();
        type(sheet, R.id.et_bottom_folder_name, "Plans 2027");
        sheet.findViewById(R.id.tv_bottom_folder_save).performClick();
        waitFor(() -> onServer("Plans 2027") && !onServer("Plans") && LitePal.where("folderName = ?", "Plans 2027").count(LocalFolder.class) == 1);

        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.folder_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_folder_delete_confirm).performClick();
        waitFor(() -> !onServer("Plans 2027") && LitePal.where("folderName = ?", "Plans 2027").count(LocalFolder.class) == 0);
        assertEquals(0, LitePal.where("folderName like ?", "Plans%").count(LocalFolder.class));
    }
}
