/*
 * Runs the mailbox home screen: onIdlePrepare binds the message list, folder drawer, account list,
 * filter popup and batch sheets. initData then starts the sync service, switches LitePal to the
 * account's database and fills the list, first bringing up a VPN tunnel for intranet accounts.
 * Rows come either from LocalDataHelper's cache or from IMAP pages (Folder.load, Folder.sync), and
 * saveLocalMessage stores each new message before it is shown. The static currentFolder, plus
 * mailType, loadTaskId, lastUID, isEmpty and folder, are the state these paths share. Background
 * callbacks hop back with runOnUiThread or main-looper Handlers, and EventBus subscribers react to
 * account, folder, batch-mode and VPN events.
 */
package com.sd.quantum.email;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.widget.NestedScrollView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.sd.quantum.email.activity.AddCountActivity;
import com.sd.quantum.email.activity.AddFolderActivity;
import com.sd.quantum.email.activity.ContactActivity;
import com.sd.quantum.email.activity.CrashUploadActivity;
import com.sd.quantum.email.activity.LocalDraftActivity;
import com.sd.quantum.email.activity.SearchAllActivity;
import com.sd.quantum.email.activity.SendActivity;
import com.sd.quantum.email.activity.SettingActivity;
import com.sd.quantum.email.adapter.MsgAdapter;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.cipher.CipherInquire;
import com.sd.quantum.email.cipher.CipherPullResult;
import com.sd.quantum.email.cipher.CipherPuller;
import com.sd.quantum.email.contact.ContactUtil;
import com.sd.quantum.email.event.AccountChangeEvent;
import com.sd.quantum.email.event.AccountModifyEvent;
import com.sd.quantum.email.event.BatchModeEvent;
import com.sd.quantum.email.event.ContentModeChangeEvent;
import com.sd.quantum.email.event.DraftMailDeleteEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.FolderChangeEvent;
import com.sd.quantum.email.event.MessageUpdateEvent;
import com.sd.quantum.email.event.MsgReadEvent;
import com.sd.quantum.email.event.QueueEmptyEvent;
import com.sd.quantum.email.event.RefreshCipherEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.ImageLoadService;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.model.FolderItem;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.pullrefresh.MaterialRefreshLayout;
import com.sd.quantum.email.service.DraftHandleService;
import com.sd.quantum.email.service.MessageBodyService;
import com.sd.quantum.email.service.MessageSyncService;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.OKHttpDownloadUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.HttpClientUtil;
import com.sd.quantum.email.version.RequestVersion;
import com.sd.quantum.email.widget.CipherProgress;
import com.sd.quantum.email.widget.ContentSmartSwitch;
import com.sd.quantum.email.widget.NestedListView;
import com.sd.quantum.email.widget.WaveProgressView;
import com.sd.quantum.nativelib.bean.VPN_INFO;
import com.sd.quantum.nativelib.bean.VpnStatusEvent;
import com.sd.quantum.nativelib.interfaces.VpnSdk;
import com.sd.quantum.nativelib.interfaces.VpnSdkFactory;
import com.sd.quantum.nativelib.interfaces.VpnSdkImp;
import com.sd.quantum.nativelib.interfaces.VpnStatusCallback;
import com.sd.quantum.nativelib.service.MyVpnService;
import com.sd.quantum.nativelib.util.AssetCopier;
import com.sd.quantum.nativelib.util.pathVPNUtils;
import com.sd.quantum.nativelib.util.stringVPNUtils;
import com.smailnet.microkv.MicroKV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ThemeColorUtil;
import unnamed.FolderListAdapter;
import unnamed.AccountSync;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.AccountListAdapter;
import unnamed.NetworkUtil;
import unnamed.ScreenUtil;
import unnamed.AddressNameUtil;
import unnamed.ApkInstaller;
import unnamed.MailErrorTranslator;
import unnamed.LocalDataHelper;
import unnamed.AppInitializer;
import unnamed.AiInstructionDialog;
import unnamed.ToastUtil;
import unnamed.LogUtil;
import unnamed.ResultContract;
import unnamed.ToastUtil2;
import unnamed.MaterialRefreshListener;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ScreenUtil2;
import unnamed.FolderListCallback;
import unnamed.MessageOperationCallback;

public class MainActivity extends BaseActivity {
    /**
     * Server-side name of the folder on screen (INBOX, or a FolderItem's enName), not its display
     * name. It is static so the static saveLocalMessage can tag stored rows with it.
     * onIdlePrepare, authAccount and reauthAccount reset it to INBOX, and folder clicks set it
     * through changeFolderName.
     */
    public static String currentFolder = "INBOX";
    /**
     * Registered in onCreate. startService launches a settings screen through it when overlay
     * permission is missing, and the result callback starts DraftHandleService only on RESULT_OK.
     */
    public ActivityResultLauncher<Intent> serviceLauncher;

    /**
     * Request code for the VPN consent screen opened from vpnStatusJudge; onActivityResult starts
     * the VPN service only when this code comes back with RESULT_OK.
     */
    private static final int VPN_REQUEST_CODE = 10000;
    /**
     * Whether the current account has logged in. authAccount and reauthAccount clear it before a
     * new login, and a successful login sets it again. While it is false, refreshData just stops
     * the spinner and loadNetMessage never starts an automatic refresh.
     */
    private boolean connected = true;
    private List<FolderItem> folderItemList = new ArrayList<>();
    /**
     * Text shown in tvConnectState while a login is running. It doubles as a busy marker: when the
     * label already reads this text, account-list clicks and reauthAccount return without starting
     * another login.
     */
    private String connectTag = "";
    /**
     * Generation number for page loads. Folder clicks increment it, and each load callback
     * compares the id it was started with against it, dropping stale pages. Example: a load starts
     * with id 3, the user opens another folder (id becomes 4), and the late reply tagged 3 is
     * discarded instead of being saved under the new folder.
     */
    private int loadTaskId = 0;
    private boolean isUnReadCondition = false;
    /**
     * Toggled by tapping the logo; refreshCipherUI shows the cipher panel when true and the
     * account info when false.
     */
    private boolean showCipher = false;
    /**
     * True when every list row is selected, kept in step by the select-count listener. The
     * select-all button clears the selection when it is true and selects all rows when it is
     * false.
     */
    private boolean selectAll = false;
    /**
     * Current list filter: empty for all mail, otherwise "unread", "star", "annex" or "encrypt".
     * Only the empty filter uses paged network loading and the load-more footer; the others are
     * answered from the local store alone.
     */
    private String mailType = "";
    /**
     * Main-looper handler shared by every instance, used for delayed work such as the list reload
     * after a drawer click and the folder-list redraw after a sync.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static Logger logger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Set true when a page load or sync starts and cleared by its callbacks; being static, it is
     * one flag for all instances.
     */
    public static boolean loadingMore = false;

    /**
     * Background of the selected filter row; onIdlePrepare replaces this default with the light
     * theme color.
     */
    public int selectedColor = 0xFFFFE8E8;
    /**
     * alphaBase and scrollBase are the filter bar's height fraction and the list's estimated
     * offset, captured when scrolling last came to rest; onScrollPosition measures each new offset
     * from them.
     */
    public float alphaBase = 1.0f;
    public int scrollBase = 0;
    /**
     * Height of the first list row, measured the first time it is 0 and then reused; the scroll
     * offset estimate assumes every row has this height.
     */
    public int itemHeight = 0;
    /**
     * Full height of the filter bar, 40 dp converted to pixels in onIdlePrepare; the bar shrinks
     * from this value to 0 as the list scrolls.
     */
    public int conditionMaxHeight = 0;

    /**
     * Remaining cipher amount (total minus consumed) written by loadCipherUI; pullCipher skips the
     * pull while it is above 8192.
     */
    public long residueCipher = 0;
    private boolean inLoading = false;
    /**
     * Set true when a pull-to-refresh starts and false when it completes.
     */
    private boolean refreshing = false;
    /**
     * Update policy from the version server. "0" shows no dialog. "1" makes cancel and a failed
     * download exit the app, and a finished download close every activity. "2" closes the dialog
     * as soon as the download starts.
     */
    private String mandatory = "0";
    /**
     * Filled by creatFile. path is the per-account directory handed to the VPN SDK as its config
     * path. basePath is the vpnsdk root under external storage and is also passed to AssetCopier
     * after a permission result.
     */
    private String path = "";
    private String basePath = "";

    // vpn
    private String tag = "VPN_SDK_MAIN";
    /**
     * Tunnel settings read from the VPN SDK in vpnStatusJudge: a JSON object that must carry
     * non-empty ip, mask and resources. startVpnService hands it to MyVpnService as the "config"
     * extra.
     */
    private String tunConfig;
    /**
     * Obtained from VpnSdkFactory the first time an intranet account needs a tunnel; it stays null
     * for other accounts, and stopVpn allows for that.
     */
    private VpnSdk vpnSdk;
    /**
     * Records who started the tunnel: 1 from initData (then sync folders and load the list), 2
     * from an account switch and 3 from a re-login (both then retry EmailAuth). onVpnStatusEvent
     * acts on it once and resets it to 0, so later running events do nothing.
     */
    private int initVpnType = 0;

    /**
     * Value from the last RefreshCipherEvent; when it is "1", the next drawer opening redraws the
     * cipher panel once and clears it.
     */
    private String msgRefreshCipher;
    /**
     * Stored account row loaded when the password sheet opens; saveMailPassword builds its login
     * from it and writes the new password back to it on success.
     */
    private LocalConfig localConfig;
    /** Shows or hides the no-network banner every 2 s; cancelled when the screen is destroyed. */
    private Timer networkTimer;
    /**
     * Last login result: 535 after a failure whose text holds "535" or "authentication failed",
     * 200 after success, and 0 before any login. A tap on the connect label opens the password
     * sheet only when it is 535; otherwise the tap retries the login.
     */
    private int emailAutheCode = 0;


    /**
     * Logs in with the given config. On success it saves the config as current, marks the screen
     * connected, announces AccountChangeEvent(true) and refreshes folders and messages, then
     * records 200 and hides the connect label. On failure it shows the label with the failure
     * text.
     */
    private void EmailAuth(EmailKit.Config curr) {
        EmailKit.auth(curr, new EmailKit.GetAuthCallback() {
            private void showAuthFailure() {
                // Flag 0 is View.VISIBLE, so the label stays on screen with the failure text and
                // can be tapped to retry or to enter a new password.
                setConnectTagState(MainActivity.this, 0, getResources().getString(R.string.common_email_authentication_fail));
            }

            private void showAuthSuccess() {
                setConnectTagState(MainActivity.this, View.GONE, getResources().getString(R.string.common_email_authentication_success));
            }

            @Override
            public void onFailure(String errorMsg) {
                // Only these two markers switch the next label tap to the password sheet; other
                // failures, including an empty message, leave the code as it was.
                if (!TextUtils.isEmpty(errorMsg)
                        && (errorMsg.contains("535") || errorMsg.contains("authentication failed"))) {
                    MainActivity.setEmailAutheCode(MainActivity.this, 535);
                }
                MainActivity.this.runOnUiThread(this::showAuthFailure);
            }

            @Override
            public void onSuccess() {
                AccountSync.saveCurrent(curr);
                MainActivity.setConnected(MainActivity.this, true);
                EventDispatcher.post(new AccountChangeEvent(true));
                triggerSyncFolder(MainActivity.this);
                MainActivity.loadNetworkMessages(MainActivity.this);
                MainActivity.setEmailAutheCode(MainActivity.this, 200);
                MainActivity.this.runOnUiThread(this::showAuthSuccess);
            }
        });
    }

    /**
     * Appends a loaded page. The unread label is the stored count, which already holds this page,
     * stored by its callers. In folders where FolderUtils hides unread counts it always reads 0.
     */
    private void addDataListItem(List<LocalMsg> localMsgList) {

        int localUnReadCount = LocalDataHelper.getUnreadCount(currentFolder, mailType);

        List<MsgItem> mList = EmailConverter.toMsgItems(localMsgList);

        if (FolderUtils.isUnreadHidden(currentFolder)) {
            tvNotReadCount.setText("0" + getResources().getString(R.string.main_unread));
        } else {
            tvNotReadCount.setText(localUnReadCount + getResources().getString(R.string.main_unread));
        }


        // An empty page leaves the adapter untouched, but the unread label above is still
        // refreshed.
        if (mList.size() > 0) {
            adapter.appendMessages(mList);
        }

    }

    /**
     * Switches to an account or logs the current one in again. A non-null config is a tapped
     * account: the drawer closes, and nothing else happens if it is already current. Null means
     * the current account was edited, so it is logged in again. Either way the screen is reset to
     * INBOX, the folder drawer is rebuilt and the first folder is clicked, then authConfig runs
     * with VPN type 2.
     */
    private void authAccount(EmailKit.Config config) {
        if (config != null) {
            drawerLayout.closeDrawers();
            EmailKit.Config currentConfig = EmailApplication.getConfig();
            if (currentConfig.getAccount().equals(config.getAccount())) {
                return;
            }
        } else {
            config = EmailApplication.getConfig();
        }
        // From here the old account's state is torn down. EmailKit.changeAccount runs first, the
        // connected flag drops, and the folder, title and stored folder names return to INBOX
        // before the new config is saved.
        EmailKit.changeAccount();
        connected = false;
        changeFolderName("INBOX");
        msgBox.setText(getResources().getString(R.string.email_inbox));
        SharePreferenceUtil.setCurrentMailFolderName(MainActivity.this, getResources().getString(R.string.email_inbox));
        folderAdapter.setSelected(0);
        EventDispatcher.post(new AccountChangeEvent(false));
        AccountSync.saveCurrent(config);
        accountAdapter.notifyDataSetChanged();
        loadFolder();
        // Simulates a tap on the first folder row so its listener does the usual switch: it bumps
        // loadTaskId, cancels the old folder's tasks and reloads the list 360 ms later. getView(0,
        // null, null) builds a throwaway row only to satisfy performItemClick.
        defaultFolderListView.performItemClick(defaultFolderListView.getAdapter().getView(0, null, null), 0, 0);
        // Showing connectTag marks the login as in progress, which blocks further account clicks
        // until EmailAuth replaces the label.
        refreshConnectTag(0, connectTag);
        authConfig(config, 2);
    }

    /**
     * Refreshes the filter label and list, then logs in. Accounts on the two intranet domains need
     * the VPN first: if VpnSdkImp.vpnStatus is already 5 the login runs at once. Otherwise it
     * prepares the SDK files, shows a progress dialog and starts the tunnel with type i, and
     * onVpnStatusEvent calls EmailAuth once the tunnel runs. Other accounts log in directly, and
     * an empty account name stops here after the refresh.
     */
    private void authConfig(EmailKit.Config config, int i) {
        onFolderChange();
        String currentEmailAccount = config.getAccount();

        if (TextUtils.isEmpty(currentEmailAccount))
            return;
        // 内网邮箱需先建立VPN通道
        if (currentEmailAccount.endsWith("intranet-mail.example") ||
                currentEmailAccount.endsWith("mail.test")) {
            if (vpnSdk == null)
                vpnSdk = VpnSdkFactory.getSdk();
            int vpnStatus = VpnSdkImp.vpnStatus;
            logger.info("vpnsdk status: " + vpnStatus);

            // 5 is the value vpnStatusJudge stores after reading a usable tunnel config; stopVpn
            // resets it to 0.
            if (vpnStatus == 5) {
                EmailAuth(config);
            } else {
                creatFile();
                showProgressDialog2(this, getResources().getString(R.string.main_mail_vpn_start), false, false);
                initVpn(i);
            }
        } else {
            EmailAuth(config);
        }

    }

    /**
     * Deletes the selected messages on the server, always permanently inside the trash folder. The
     * ids go into an array for the server call and into a list for the adapter. On success the
     * rows leave the adapter; 400 ms later the dialog closes and QueueEmptyEvent makes
     * onFolderChange reload the list. With nothing selected, only the sheet closes.
     */
    private void batchDelete(boolean isForce) {
        deleteDialog.dismiss();
        if (currentFolder.equalsIgnoreCase(FolderUtils.getTrashFolderName())) {
            isForce = true;
        }
        List<Long> checkedList = adapter.getSelectedIds();
        if (checkedList != null && checkedList.size() != 0) {
            List<Long> uids = new ArrayList<>();
            long[] uidArrays = new long[checkedList.size()];
            for (int i = 0; i < checkedList.size(); i++) {
                long uid = checkedList.get(i);
                uidArrays[i] = uid;
                uids.add(checkedList.get(i));
            }
            showProgressDialog2(this, getResources().getString(R.string.common_deleting), false, false);
            MessageOperator.batchDeleteMsg(currentFolder, isForce, uidArrays, new MessageOperationCallback() {
                private void showDeleteError() {
                    ToastUtil.show(MainActivity.this, getResources().getString(R.string.common_delete_err));
                }

                private void refreshAfterDelete(List uids) {
                    getAdapter2(MainActivity.this).setRemoveList(uids);
                }

                @Override
                public void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);
                    dismissProgressDialog(true);
                    MainActivity.this.runOnUiThread(this::showDeleteError);
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // Rows are removed from the adapter straight away, before the delayed reload
                    // below rebuilds the list from the store.
                    MainActivity.this.runOnUiThread(() -> refreshAfterDelete(uids));

                    // This runs on the Timer's own thread 400 ms after success; each call creates
                    // a new Timer.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            dismissProgressDialog(true);
                            EventDispatcher.post(new QueueEmptyEvent());
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 400);
                }
            });

        }
    }

    /**
     * Moves the selected messages to folder, which is a server-side name. Choosing the current
     * folder only clears the selection. Success follows the same steps as batchDelete, and a
     * failure shows the server's error text after the localized prefix instead of a toast.
     */
    private void batchMove(String folder) {

        moveDialog.dismiss();
        if (currentFolder.equalsIgnoreCase(folder)) {
            adapter.clearSelection();
            return;
        }
        List<Long> checkedList = adapter.getSelectedIds();
        if (checkedList != null && checkedList.size() != 0) {
            List<Long> uids = new ArrayList<>();
            long[] uidArrays = new long[checkedList.size()];
            for (int i = 0; i < checkedList.size(); i++) {
                long uid = checkedList.get(i);
                uidArrays[i] = uid;
                uids.add(checkedList.get(i));
            }
            showProgressDialog2(this, getResources().getString(R.string.common_moving_folder), false, false);

            MessageOperator.batchMoveMsg(currentFolder, folder, uidArrays, new MessageOperationCallback() {
                private void refreshAfterMove(List uids) {
                    getAdapter2(MainActivity.this).setRemoveList(uids);
                }

                @Override
                public void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);
                    dismissProgressDialog(true);
                    showMessage(getResources().getString(R.string.watch_move_failed) + errorMsg, true);
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    MainActivity.this.runOnUiThread(() -> refreshAfterMove(uids));
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            dismissProgressDialog(true);
                            EventDispatcher.post(new QueueEmptyEvent());
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 400);
                }
            });
        }
    }

    /**
     * Marks the selection read or unread on the server in one call. Unlike delete and move, there
     * is no progress dialog and the adapter is not touched here. An empty selection only closes
     * the sheet.
     */
    private void batchRead(boolean isread) {
        markDialog.dismiss();
        List<Long> checkedList = adapter.getSelectedIds();
        if (checkedList != null && checkedList.size() != 0) {
            long[] uidArrays = new long[checkedList.size()];
            for (int i = 0; i < checkedList.size(); i++) {
                long uid = checkedList.get(i);
                uidArrays[i] = uid;
            }
            MessageOperator.batchReadMsg(currentFolder, isread, uidArrays, new MessageOperationCallback());
        }
    }

    /**
     * Same as batchRead, but it sets or clears the star.
     */
    private void batchStar(boolean isStar) {
        markDialog.dismiss();

        List<Long> checkedList = adapter.getSelectedIds();

        if (checkedList != null && checkedList.size() != 0) {
            long[] uidArrays = new long[checkedList.size()];
            for (int i = 0; i < checkedList.size(); i++) {
                long uid = checkedList.get(i);
                uidArrays[i] = uid;
            }
            MessageOperator.batchStarMsg(currentFolder, isStar, uidArrays, new MessageOperationCallback());
        }
    }

    /**
     * Switches currentFolder and the stored English folder name and clears the unread-count
     * highlight; the title text and the stored display name are left to the caller.
     */
    private void changeFolderName(String name) {
        currentFolder = name;
        isUnReadCondition = false;
        tvNotReadCount.setBackgroundColor(0);
        SharePreferenceUtil.setCurrentMailFolderNameEn(MainActivity.this, name);
    }

    /**
     * Resets the filter popup rows to the unselected look: white background, hidden marker, black
     * icon and text. It expects the wrapper's first five children to be LinearLayouts laid out as
     * marker, icon, label. Before the popup is first built the wrapper is null and nothing
     * happens, and any cast or index failure is caught and printed.
     */
    private void clearCondition() {
        try {
            if (conditionWrapper != null) {
                for (int i = 0; i < 5; i++) {
                    LinearLayout subLayout = (LinearLayout) conditionWrapper.getChildAt(i);
                    subLayout.setBackgroundColor(0xFFFFFFFF);
                    subLayout.getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ImageView) subLayout.getChildAt(1)).setColorFilter(0xFF000000);
                    ((TextView) subLayout.getChildAt(2)).setTextColor(0xFF000000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the files the VPN SDK reads for the current account. It creates the vpnsdk
     * directory under external storage and copies spdlog.ini into it. It then creates the
     * account's softkey and config subdirectories and an empty KeyFile, leaving existing
     * directories and files as they are.
     */
    private void creatFile() {
        basePath = pathVPNUtils.getExternalStoragePath(MainActivity.this) + "/vpnsdk";
        if (!TextUtils.isEmpty(basePath)) {
            File externalDir = new File(basePath);
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }
            AssetCopier.copyAssetsToStorage(MainActivity.this, "spdlog.ini", basePath);
        }
        String currentEmailAccount = SharePreferenceUtil.getUserAccount(MainActivity.this);

        // path spells out the app's external files directory under /sdcard, followed by vpnsdk,
        // the account name and a trailing slash; initVpn hands it to the SDK as the config path.
        path = "/sdcard/Android/data/" + getPackageName() + "/files" + "/vpnsdk" + "/" + currentEmailAccount + "/";
        String pathLocal = basePath + "/" + currentEmailAccount + "/softkey/";
        String configPath = basePath + "/" + currentEmailAccount + "/config/";

        File fileCfg = new File(pathLocal);
        if (!fileCfg.exists()) {
            fileCfg.mkdirs();
        }
        File configFile = new File(configPath);
        if (!configFile.exists()) {
            configFile.mkdirs();
        }
        // The key file is created empty only when it does not exist, so a file that already has
        // content is kept.
        File KeyFile = new File(pathLocal + "/" + "KeyFile");
        if (!KeyFile.exists()) {
            try {
                KeyFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filter popup, built on first use in showConditionPop and then reused.
     */
    public PopupWindow conditionPopup;
    public LinearLayout conditionPopLayout, conditionWrapper;
    public AlertDialog versionDialog, crashDialog, progressDialog;
    /**
     * Progress widgets inside progressDialog, bound when it is built; progressHandler writes
     * download percentages into them when both exist.
     */
    public TextView downloadProgressText;
    public CipherProgress downloadProgressView;
    /**
     * Batch-action sheets. markDialog is built in onIdlePrepare, deleteDialog on first use, and
     * moveDialog is rebuilt whenever the folder list reloads so its rows match the folders.
     */
    private BottomSheetDialog deleteDialog, markDialog, moveDialog;
    private MsgAdapter adapter;

    private LinearLayout llModeNormal, llModeSelect, mbatch_delete;
    private LinearLayout accountSetting;

    private NestedScrollView nsv_cipher_layout;

    private LinearLayout llLocalDraft;

    private LinearLayout llAddFolder;
    private LinearLayout llBatchMark;
    private LinearLayout llBatchDelete;
    private LinearLayout llBatchMove;
    private LinearLayout llShowCondition;
    private LinearLayout rlBottomNav;

    private LinearLayout llAccountInfo;
    private LinearLayout llCipherInfo;
    private LinearLayout llCipherLoadedInfo;

    private TextView tvNotReadCount;
    private TextView tvAllMarkRead;
    private TextView tvAccountDetail;
    private TextView tvCipherErrorInfo;

    private TextView tvSelectMailCount;

    private TextView tvAccount;
    private TextView tvNickname;

    private TextView tvWithoutNetWork;

    private TextView tvTotalCipher, tvResidueCipher, tvUsedCipher;

    private WaveProgressView wpvCipherProgress;
    private CipherProgress cpUsedCipher, cpResidueCipher;
    private TextView tvPullCipher;

    /*  list_show_mode 菜单栏、全选按钮  */
    private TextView tvCancelSelectMode;
    private TextView tvSelectAll;

    /*  condition_select_pop  */
    private TextView tvAllPop;
    private ImageView ivPopIndicator;

    private ImageView ivHead;
    private ImageView ivLogo;
    private ImageView ivSetting;
    private ImageView ivContact;
    private ImageView ivSearch;
    private ImageView ivAccountAdd;

    private MaterialRefreshLayout refreshLayout;
    private String missCount;
    private ListView msgListView;
    private TextView msgBox, tvConnectState;
    private ImageView ivEdit;

    private TextView tvLoadMore;
    private ProgressBar pbLoadMore;
    private LinearLayout llLoadMore;

    private DrawerLayout drawerLayout;
    private ListView accountListView;
    private AccountListAdapter accountAdapter;
    private NestedListView defaultFolderListView;
    private FolderListAdapter folderAdapter;
    /**
     * IMAP handle for currentFolder, used by loadMoreData and refreshData. load6, setListData and
     * refreshData set it, and its tasks are stopped with shutdownNow when another folder is
     * chosen.
     */
    private Folder folder;
    /**
     * True when the current folder has no cached rows. refreshData then fetches a first page with
     * Folder.load instead of syncing known UIDs, and loadNetMessage only auto-refreshes while it
     * is true.
     */
    private boolean isEmpty;

    private ContentSmartSwitch contentMode;

    private EditText et_bottom_mail_password;

    /**
     * Size of the filter popup, fixed on first show: the full screen width, and the screen height
     * minus the title's bottom edge minus 50 px.
     */
    public int popupWidth = 0;
    public int popupHeight = 0;

    /*  密码相关变量  */
    public boolean passwordVisible = false;

    /*  账号列表可见账号数  */
    public int visibleAccountCount = 4;

    /**
     * Builds the whole screen: it inflates the layout, binds views and listeners and resets the
     * folder to INBOX. It then creates the message and folder adapters, the mark sheet, the
     * account header and the network-banner timer, and ends with AppInitializer.init().
     */
    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_main);

        ivSearch = findViewById(R.id.iv_search);
        tvAccount = findViewById(R.id.tv_account);
        tvNickname = findViewById(R.id.tv_nickname);
        tvConnectState = findViewById(R.id.tv_connect_state);

        ivSetting = findViewById(R.id.iv_setting);
        ivContact = findViewById(R.id.iv_contact);
        llAddFolder = findViewById(R.id.ll_add_folder);
        llLocalDraft = findViewById(R.id.ll_local_draft);
        rlBottomNav = findViewById(R.id.rl_batch_nav);
        llBatchMark = findViewById(R.id.ll_batch_mark);
        llBatchDelete = findViewById(R.id.ll_batch_delete);
        llBatchMove = findViewById(R.id.ll_batch_move);

        llModeNormal = findViewById(R.id.ll_mode_normal);
        llModeSelect = findViewById(R.id.ll_mode_select);

        tvNotReadCount = findViewById(R.id.tv_not_read_count);
        tvAllMarkRead = findViewById(R.id.tv_all_mark_read);
        tvAccountDetail = findViewById(R.id.tv_account_detail);
        tvCipherErrorInfo = findViewById(R.id.tv_cipher_error_info);
        tvWithoutNetWork = findViewById(R.id.tv_without_net_work);

        /*  list_show_mode 菜单栏、全选按钮  */
        tvCancelSelectMode = findViewById(R.id.tv_cancel_select_mode);
        tvTotalCipher = findViewById(R.id.tv_total_cipher);
        tvResidueCipher = findViewById(R.id.tv_residue_cipher);
        tvUsedCipher = findViewById(R.id.tv_used_cipher);

        llCipherLoadedInfo = findViewById(R.id.ll_cipher_loaded_info);
        wpvCipherProgress = findViewById(R.id.wpv_cipher_progress);
        cpUsedCipher = findViewById(R.id.cp_used_cipher);
        cpResidueCipher = findViewById(R.id.cp_residue_cipher);
        tvPullCipher = findViewById(R.id.tv_pull_cipher);
        tvSelectAll = findViewById(R.id.tv_select_all);
        tvSelectMailCount = findViewById(R.id.tv_select_mail_count);

        /*  condition_select_pop  */
        tvAllPop = findViewById(R.id.tv_all_pop);
        ivPopIndicator = findViewById(R.id.iv_pop_indicator);

        ivHead = findViewById(R.id.iv_head);
        ivLogo = findViewById(R.id.iv_logo);
        llAccountInfo = findViewById(R.id.ll_account_info);
        llCipherInfo = findViewById(R.id.ll_cipher_layout);
        nsv_cipher_layout = findViewById(R.id.nsv_cipher_layout);

        llShowCondition = findViewById(R.id.ll_mode_and_condition);
        // Full height of the filter bar; the scroll handlers scale the bar between 0 and this
        // value.
        conditionMaxHeight = ScreenUtil2.dp2px(MainActivity.this, 40);

        llBatchMark.setOnClickListener(batchClickListener);
        llBatchDelete.setOnClickListener(batchClickListener);
        llBatchMove.setOnClickListener(batchClickListener);
        tvNotReadCount.setOnClickListener(this);
        tvAllMarkRead.setOnClickListener(this);
        tvPullCipher.setOnClickListener(this);

        contentMode = findViewById(R.id.cs_content_mode);

        msgBox = findViewById(R.id.message_box);
        ivEdit = findViewById(R.id.iv_edit);
        accountListView = findViewById(R.id.lv_account_list);
        ivEdit.setOnClickListener(this);
        tvConnectState.setOnClickListener(this);
        drawerLayout = findViewById(R.id.drawer);
        ivAccountAdd = findViewById(R.id.iv_account_add);
        defaultFolderListView = (NestedListView) findViewById(R.id.folder_list);
        msgBox.setText(getResources().getString(R.string.email_inbox));
        // currentFolder is static and may still hold the folder of an earlier instance, so it is
        // reset together with the title and both stored names.
        currentFolder = "INBOX";
        SharePreferenceUtil.setCurrentMailFolderName(MainActivity.this, getResources().getString(R.string.email_inbox));
        SharePreferenceUtil.setCurrentMailFolderNameEn(MainActivity.this, "INBOX");
        // connectTag keeps the localized connecting text so the connect label can later be
        // compared against it.
        connectTag = getResources().getString(R.string.common_connect_email_server);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // One-shot: the value is cleared after the redraw, so only the first opening after
                // a RefreshCipherEvent of type "1" reloads the cipher panel.
                if ("1".equals(msgRefreshCipher)) {
                    realTimePullCipher(MainActivity.this);
                    msgRefreshCipher = null;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });

        folderAdapter = new FolderListAdapter(MainActivity.this, folderItemList);
        defaultFolderListView.setAdapter(folderAdapter);
        defaultFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private void reloadList() {
                reloadListData(MainActivity.this);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FolderItem item = (FolderItem) getDefaultFolderListView(MainActivity.this).getAdapter().getItem(position);

                // The row whose English name is Q-other-folder does nothing when tapped.
                if ("Q-other-folder".equals(item.enName)) {
                    return;
                }

                switchFolder(MainActivity.this, item.enName);

                // The old folder's refresh spinner is stopped and its pending tasks are cancelled
                // before the new folder becomes visible.
                MainActivity.getRefreshLayout(MainActivity.this).finishRefresh();
                if (MainActivity.getFolder2(MainActivity.this) != null) {
                    MainActivity.getFolder2(MainActivity.this).shutdownNow();
                }
                MainActivity.getMsgBox(MainActivity.this).setText(item.chName);
                if (getAdapter2(MainActivity.this) != null)
                    getAdapter2(MainActivity.this).setFolderName(currentFolder);
                // Bumping loadTaskId makes load callbacks still running for the old folder drop
                // their pages.
                setLoadTaskId(MainActivity.this, MainActivity.getLoadTaskId(MainActivity.this) + 1);
                SharePreferenceUtil.setCurrentMailFolderName(MainActivity.this, item.chName);
                MainActivity.getFolderAdapter(MainActivity.this).setSelected(position);
                MainActivity.getDrawerLayout(MainActivity.this).closeDrawers();
                // The list is rebuilt 360 ms later on the shared main handler, after the drawer
                // has begun closing.
                getMainHandler().postDelayed(this::reloadList, 360);
            }
        });

        tvLoadMore = findViewById(R.id.tv_load_more);
        llLoadMore = findViewById(R.id.ll_load_more);
        pbLoadMore = findViewById(R.id.pb_load_more);

        msgListView = findViewById(R.id.msg_list);
        accountSetting = findViewById(R.id.ll_account_setting);

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh: onRefresh marks refreshing and runs refreshData; completion clears the
        // flag.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                MainActivity.setRefreshing(MainActivity.this, true);
                refreshMessages(MainActivity.this);
            }

            @Override
            public void onRefreshComplete() {
                MainActivity.setRefreshing(MainActivity.this, false);
                super.onRefreshComplete();
            }
        });

        tvCancelSelectMode.setOnClickListener(this);

        accountSetting.setOnClickListener(this);

        ivSearch.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivAccountAdd.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        llAddFolder.setOnClickListener(this);
        llLocalDraft.setOnClickListener(this);
        tvAllPop.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);

        adapter = new MsgAdapter(this, new ArrayList<>());
        msgListView.setAdapter(adapter);
        adapter.setMsgListView(msgListView);
        // Updates the selected-count text in English or Chinese and flips the select-all button.
        // The count is compared with the whole adapter, so an empty list with nothing selected (0
        // == 0) also shows the cancel-select-all label.
        adapter.setOnSelectCountListener(new MsgAdapter.OnSelectCountListener() {
            @Override
            public void onCountChanged(int count) {
                if (MainActivity.getTvSelectMailCount(MainActivity.this) != null) {
                    if (LanguageUtil.isEnglish(MainActivity.this)) {
                        MainActivity.getTvSelectMailCount(MainActivity.this).setText(count + " has been selected");
                    } else {
                        MainActivity.getTvSelectMailCount(MainActivity.this).setText("已选择" + count + "封");
                    }
                }

                if (count == getAdapter2(MainActivity.this).getCount()) {
                    setSelectAll(MainActivity.this, true);
                    getTvSelectAll(MainActivity.this).setText(getResources().getString(R.string.main_cancel_select_all));
                } else {
                    setSelectAll(MainActivity.this, false);
                    getTvSelectAll(MainActivity.this).setText(getResources().getString(R.string.setting_whitelist_selected_all));
                }
            }
        });
        // Shows the load-more footer only in the all-mail view, once the last row is on screen;
        // filtered views keep it hidden. Example: first visible row 10, 5 rows visible and 15 rows
        // in total give 15 >= 15, so the footer appears; an empty list never shows it.
        msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                String mailType = MainActivity.getMailType(MainActivity.this);
                if (mailType.isEmpty())
                    if (visibleItemCount + firstVisibleItem >= totalItemCount && totalItemCount != 0) {
                        MainActivity.getLlLoadMore(MainActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.getLlLoadMore(MainActivity.this).setVisibility(View.GONE);
                    }
                else
                    MainActivity.getLlLoadMore(MainActivity.this).setVisibility(View.GONE);

                View firstView = view.getChildAt(0);
                if (firstView == null)
                    return;
                if (itemHeight == 0)
                    itemHeight = firstView.getHeight();

                // The list offset is estimated from uniform rows: -firstVisible * itemHeight plus
                // the top of the first child. Example: rows of 200 px, first visible row 3 and its
                // top at -50 give -650.
                updateScrollPosition(MainActivity.this, -firstVisibleItem * itemHeight + firstView.getTop());
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                View firstView = view.getChildAt(0);
                if (firstView == null)
                    return;
                if (itemHeight == 0)
                    itemHeight = firstView.getHeight();


                // At rest, the current offset and the bar's height fraction become the baselines
                // for the next drag, so the bar resizes relative to where the scroll stopped
                // rather than to the list top.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollBase = -view.getFirstVisiblePosition() * itemHeight + firstView.getTop();
                    alphaBase = (float) getLlShowCondition(MainActivity.this).getHeight() / conditionMaxHeight;
                }

            }
        });
        llLoadMore.setOnClickListener(this);

        // The switch is checked for the encoded view and unchecked only when the stored mode is
        // item_content_mode_decode; any other or missing value counts as encoded.
        String contentModeText = SharePreferenceUtil.getItemContentShowMode(MainActivity.this);
        if ("item_content_mode_decode".equals(contentModeText)) {
            contentMode.setChecked(false);
        } else {
            contentMode.setChecked(true);
        }
        // Each toggle stores the mode and posts ContentModeChangeEvent carrying the same text.
        contentMode.setOnCheckedChangeListener(new ContentSmartSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ContentSmartSwitch css, boolean isSelected) {
                String cText = "item_content_mode_encode";
                if (!isSelected) {
                    cText = "item_content_mode_decode";
                }
                SharePreferenceUtil.setItemContentShowMode(MainActivity.this, cText);
                EventDispatcher.post(new ContentModeChangeEvent(cText));
            }
        });

        selectedColor = ThemeColorUtil.getLightThemeColor(MainActivity.this);

        initMarkDialog();

        setAccount();

        setTimer();

        AppInitializer.init();
    }

    /**
     * Receives the version check posted by HttpClientUtil.requestAppVersion. For what 200 it reads
     * a RequestVersion from the "data" entry of the map in obj and builds the info text. It shows
     * the update dialog when the version and URL are non-empty and the mandatory flag is not "0".
     * A missing or malformed entry is caught and printed, and other what values are ignored.
     */
    private Handler versionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200: {
                    Map map = (Map) msg.obj;
                    try {
                        RequestVersion version = (RequestVersion) map.get("data");
                        if (!TextUtils.isEmpty(version.getVersion()) && !TextUtils.isEmpty(version.getUrl())) {
                            String info = getResources().getString(R.string.setting_version_number) + version.getVersion() + "\n";
                            info += getResources().getString(R.string.setting_version_name) + version.getName() + "\n";
                            info += getResources().getString(R.string.setting_update_time) + version.getPubdata() + "\n";
                            info += getResources().getString(R.string.setting_update_information) + version.getNotes();

                            String url = version.getUrl();

                            // The flag is stored before the dialog opens because its buttons and
                            // the download callbacks read mandatory later.
                            setMandatory(MainActivity.this, version.getMandatory());
                            if (!"0".equals(MainActivity.getMandatory(MainActivity.this))) {
                                showVersionUpdateDialog(MainActivity.this, info, url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
    };

    /**
     * Download feedback on the main thread: 100 carries the percentage in arg1, 101 reports a
     * failed or rejected download, and 102 a finished one. With mandatory "1", a failure exits the
     * app and a finish closes every activity.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    if (downloadProgressView != null && downloadProgressText != null) {
                        downloadProgressView.setProgress(msg.arg1);
                        downloadProgressText.setText("" + msg.arg1);
                    }
                }
                break;
                case 101: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showMessage(getResources().getString(R.string.common_download_failed), false);
                    if ("1".equals(getMandatory(MainActivity.this))) {
                        exitApp();
                    }
                }
                break;
                case 102: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if ("1".equals(getMandatory(MainActivity.this))) {
                        ActivityStack.getInstance().finishAllActivity();
                    }
                }
                break;
            }
        }
    };

    /**
     * -1 when the cached list is empty; folder.load pages continue from it, and each page moves it
     * to its last message's UID.
     */
    private long lastUID; // 列表数据最后一条的uid值

    /**
     * Starts MessageSyncService, points LitePal at the account's database and fills the account
     * list. For a logged-in account it loads folders and messages, going through the VPN first for
     * intranet domains. It then asks for a new version, starts cipher detection with the pull
     * button disabled, shows a pending crash report after 3 s and re-enables the pull button after
     * 10 s.
     */
    @Override
    public void initData() {
        super.initData();

        Intent intent = new Intent(this, MessageSyncService.class);
        startService(intent);

        // Every LitePal query after this, including the account list just below, runs against the
        // database named after the stored user account.
        LitePal.use(LitePalDB.fromDefault(SharePreferenceUtil.getUserAccount(MainActivity.this)));

        loadAccountList();

        EmailKit.Config config = EmailApplication.getConfig();
        String emailAccount = config.getAccount();

        if (!TextUtils.isEmpty(emailAccount)) {
            loadFolder();
            // 内网邮箱需先建立VPN通道
            if (emailAccount.endsWith("intranet-mail.example") ||
                    emailAccount.endsWith("mail.test")) {
                if (vpnSdk == null) vpnSdk = VpnSdkFactory.getSdk();
                int vpnStatus = VpnSdkImp.vpnStatus;

                if (vpnStatus == 5) {
                    syncFolder();
                    setListData();
                } else {
                    // Without a network the whole method returns here, so the version check,
                    // cipher detection and crash dialog below are skipped for this start.
                    if (!NetworkUtil.isConnected(MainActivity.this)) {
                        showMessage(getResources().getString(R.string.common_load_network_err), false);
                        return;
                    }
                    creatFile();
                    showProgressDialog2(this, getResources().getString(R.string.main_mail_vpn_start), false, false);
                    initVpn(1);
                }
            } else {
                syncFolder();
                setListData();
            }


        }

        // 请求版本更新
        HttpClientUtil.requestAppVersion(versionHandler, LanguageUtil.getVersionName(MainActivity.this));

        tvCipherErrorInfo.setText(getResources().getString(R.string.main_detecting));
        llCipherLoadedInfo.setVisibility(View.INVISIBLE);
        // The button starts disabled and grey; loadCipherInfo's error path enables it, and the
        // delayed task below enables it after 10 s in any case.
        updateCipherBtnState(false, "");
        loadCipherInfo();
        // After 3 s, a crash log path still stored from an earlier run opens the report dialog.
        new Handler().postDelayed(() -> {
            // 判断是否产生崩溃日志
            String crashLogPath = SharePreferenceUtil.getLastCrashLogPath(MainActivity.this);
            if (!TextUtils.isEmpty(crashLogPath)) {
                showCrashDialog(crashLogPath);
            }
        }, 3000);
        new Handler().postDelayed(() -> tvPullCipher.setEnabled(true), 10000);
        logger.info("邮箱配置的服务器地址--  密服平台地址：" + UrlManager.APP_LOGIN_URL
                + "   文件服务器根地址: https://platform.example:9200   升级服务器地址: https://platform.example:9200");
    }

    /**
     * Brings the cipher panel up to date on a background thread. When CipherCache.ukeyType is not
     * "6", the cache is loaded directly and hardKeyIsAuth records the result. When it is "6", the
     * cache is loaded only if the last pull succeeded, the key files pass checkPath and the saved
     * platform address equals the current login URL; otherwise a silent pull starts. Success draws
     * the panel, and failure enables the pull button with the error.
     */
    public void loadCipherInfo() {
        // The last pull result is kept in the account's MicroKV store under cipher_pull_result; it
        // is read on the calling thread before the worker starts.
        String cipherPullResult = MicroKV.d(SharePreferenceUtil.getUserAccount(MainActivity.this),
                true).g("cipher_pull_result");

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!CipherCache.ukeyType.equals("6")) {
                    CipherCache.init(MainActivity.this, new CipherCache.LoadCallBack() {
                        private void showError() {
                            refreshCipherButton(MainActivity.this, true, CipherCache.getErrorMsg());
                        }

                        private void showSuccess() {
                            loadCipherUi(MainActivity.this);
                        }

                        @Override
                        public void failed(int code, String msg) {
                            CipherCache.hardKeyIsAuth = false;
                            MainActivity.this.runOnUiThread(this::showError);
                        }

                        @Override
                        public void success() {
                            CipherCache.hardKeyIsAuth = true;
                            MainActivity.this.runOnUiThread(this::showSuccess);
                        }
                    });
                } else if ("success".equals(cipherPullResult)) {// 若拉取软件密钥成功
                    // 判断软件密钥文件| 密钥文件是否与当前平台匹配
                    boolean checkPathRet = CipherCache.checkPath(MainActivity.this);
                    // A key pulled against another platform address does not count, so a changed
                    // login URL leads to a fresh pull.
                    String platformUrl = SharePreferenceUtil.getFillSuccessPlatformAddress(MainActivity.this);
                    if (checkPathRet && UrlManager.APP_LOGIN_URL.equals(platformUrl)) {
                        CipherCache.init(MainActivity.this, new CipherCache.LoadCallBack() {
                            private void showError() {
                                refreshCipherButton(MainActivity.this, true, CipherCache.getErrorMsg());
                            }

                            private void showSuccess() {
                                loadCipherUi(MainActivity.this);
                            }

                            @Override
                            public void failed(int code, String msg) {
                                MainActivity.this.runOnUiThread(this::showError);
                            }

                            @Override
                            public void success() {
                                MainActivity.this.runOnUiThread(this::showSuccess);
                            }
                        });
                    } else {
                        startPullCipher(MainActivity.this, false);
                    }
                } else {
                    startPullCipher(MainActivity.this, false);
                }

            }
        });
    }

    /**
     * Starts the tunnel for an intranet account; creatFile must run first, because path comes from
     * it. The status callback is registered before init so every status reaches vpnStatusJudge. On
     * a worker thread it fills VPN_INFO with the resolved host, path, account, token and device
     * info, then calls initVpnSdk. Code 167772160 starts the tunnel and 167772169 shows an error.
     * Any other code shuts the SDK down and carries on without a tunnel, syncing folders and
     * reloading the list.
     */
    private void initVpn(int type) {
        initVpnType = type;
        vpnSdk.registerLastStatusFunc(new VpnStatusCallback() {
            @Override
            public void onStatus(int code, String msg) {
                logger.info("VpnStatusCode: " + code + "---msg:" + msg);
                handleVpnStatus(MainActivity.this, code, msg);
            }
        });
        Executors.newSingleThreadExecutor().execute(() -> {
            // The VPN server address is the login host resolved to an IP; the CSP URL is built
            // from the same host, its port and a fixed path.
            String ip = AddressNameUtil.resolveHost(UrlManager.getAppLoginUrlIp());
            VPN_INFO vpnInfo = new VPN_INFO();
            vpnInfo.setConfigpath(path);
            vpnInfo.setVpnserverip(ip);
            vpnInfo.setAppname(getPackageName());
            String email = SharePreferenceUtil.getUserAccount(MainActivity.this);
            vpnInfo.setUsername(email);
            vpnInfo.setUsertoken(SharePreferenceUtil.getAccountToken(MainActivity.this));
            vpnInfo.setCspurl(UrlManager.getAppLoginUrlIp() + ":" + UrlManager.getAppLoginUrlPort() + "/qmailapp/qssp/");
            vpnInfo.setDeviceinfo(stringVPNUtils.getPhoneInfo());
            vpnInfo.setUkeytype("6");

            int i = vpnSdk.initVpnSdk(MainActivity.this, vpnInfo);
            logger.info("initVpnSdk: " + i);
            if (i == 167772160) {
                vpnSdk.vpnStart();
            } else if (i == 167772169) {
                showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_five), true);
                dismissProgressDialog(true);
            } else {
                // Fallback: the SDK is shut down and mail is fetched without the tunnel, with a
                // message telling the user.
                vpnSdk.vpnExit();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_six), false);
                        triggerSyncFolder(MainActivity.this);
                        reloadListData(MainActivity.this);
                        dismissProgressDialog(true);
                    }
                });
            }

        });
    }

    /**
     * Looks for a running service whose component class name matches. On recent Android versions
     * getRunningServices reports only the caller's own services, which covers the check in
     * onResume.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and shows the download progress dialog unless one is already showing. The window is
     * sized after show() to 3/4 of the screen height and moved down by 1/9 of it; on a 1920 px
     * screen that is 1440 px tall and 213 px lower. The progress views are looked up after show(),
     * when the dialog's content exists.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            LinearLayout view = (LinearLayout) View.inflate(MainActivity.this, R.layout.version_download_dialog, null);
            progressDialog = new AlertDialog.Builder(MainActivity.this).create();
            progressDialog.setView(view);
            Window dialogWindow = progressDialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.setGravity(Gravity.CENTER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
            p.height = ScreenUtil2.getScreenHeight(MainActivity.this) / 4 * 3;
            p.y = ScreenUtil2.getScreenHeight(MainActivity.this) / 9;
            dialogWindow.setAttributes(p);

            downloadProgressText = (TextView) progressDialog.findViewById(R.id.tv_download_progress);
            downloadProgressView = (CipherProgress) progressDialog.findViewById(R.id.cp_download_progress);
        }
    }

    /**
     * Shows the crash report prompt unless it is already up. The crash time is cut out of the log
     * file name, so crash-X.log shows as X. Sending feedback clears the stored path and opens the
     * upload screen. Returning to the main screen clears it only when the don't-ask-again box is
     * ticked; otherwise the prompt returns on the next start.
     */
    private void showCrashDialog(String crashLogPath) {
        if (crashDialog == null || !crashDialog.isShowing()) {
            LinearLayout view = (LinearLayout) View.inflate(MainActivity.this, R.layout.crash_report_dialog, null);
            crashDialog = new AlertDialog.Builder(MainActivity.this).create();
            crashDialog.setView(view);
            Window dialogWindow = crashDialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.setGravity(Gravity.CENTER);
            crashDialog.show();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.height = ScreenUtil2.getScreenHeight(MainActivity.this) / 4 * 3;
            p.y = ScreenUtil2.getScreenHeight(MainActivity.this) / 9;
            dialogWindow.setAttributes(p);
            String crashTime = new File(crashLogPath).getName().replace("crash-", "").replace(".log", "");
            TextView tvCrashTime = (TextView) crashDialog.findViewById(R.id.tv_crash_time);
            String tip = getResources().getString(R.string.main_err_tip_five) + crashTime;
            tvCrashTime.setText(tip + getResources().getString(R.string.main_err_tip_six));
            crashDialog.findViewById(R.id.tv_to_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crashDialog.dismiss();
                    SharePreferenceUtil.setLastCrashLogPath(MainActivity.this, "");
                    Intent intent = new Intent(MainActivity.this, CrashUploadActivity.class);
                    startActivity(intent);
                }
            });
            crashDialog.findViewById(R.id.tv_to_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MaterialCheckBox) crashDialog.findViewById(R.id.cb_not_not_again)).isChecked()) {
                        SharePreferenceUtil.setLastCrashLogPath(MainActivity.this, "");
                    }
                    crashDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the update dialog, which back presses and outside taps cannot cancel. Cancel exits the
     * app for mandatory "1" and otherwise closes the dialog. Download saves url + /email.apk as
     * email.apk in the app's downloads directory and reports progress and results through
     * progressHandler. A file that fails isSignedLikeThisApp is deleted and reported as a failure
     * before any install.
     */
    private void showVersionUpdate(String info, String url) {
        LinearLayout view = (LinearLayout) View.inflate(MainActivity.this, R.layout.version_update_dialog, null);
        versionDialog = new AlertDialog.Builder(MainActivity.this).create();
        versionDialog.setView(view);
        Window dialogWindow = versionDialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        versionDialog.setCanceledOnTouchOutside(false);
        versionDialog.setCancelable(false);
        versionDialog.show();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.height = ScreenUtil2.getScreenHeight(MainActivity.this) / 4 * 3;
        p.y = ScreenUtil2.getScreenHeight(MainActivity.this) / 9;
        dialogWindow.setAttributes(p);
        TextView textView = (TextView) versionDialog.findViewById(R.id.first_new_version_info);
        textView.setText(info);
        versionDialog.findViewById(R.id.first_new_version_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(mandatory)) {
                    exitApp();
                } else {
                    versionDialog.dismiss();
                }
            }
        });
        versionDialog.findViewById(R.id.first_new_version_donwload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(mandatory)) {
                    versionDialog.dismiss();
                }
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "email.apk");
                showProgressDialog();
                OKHttpDownloadUtil.getInstance().download(MainActivity.this, url + "/email.apk", file, new OKHttpDownloadUtil.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // A downloaded package is installed only when it carries this app's
                        // package name and exactly the installed signatures.
                        if (!isSignedLikeThisApp(file)) {
                            file.delete();
                            Message.obtain(progressHandler, 101).sendToTarget();
                            return;
                        }
                        if ("1".equals(mandatory)) {
                            versionDialog.dismiss();
                        }
                        Message.obtain(progressHandler, 102).sendToTarget();
                        ApkInstaller.install(MainActivity.this, file);
                    }

                    @Override
                    public void onFailure(String msg, String e) {
                        Message.obtain(progressHandler, 101).sendToTarget();
                    }

                    @Override
                    public void onProgress(int progress) {
                        Message.obtain(progressHandler, 100, progress, 0).sendToTarget();
                    }

                });
            }
        });

    }

    /**
     * Accepts the archive only if it parses, carries at least one signature, has this app's
     * package name and has a signature set equal to the installed app's. The sets are compared as
     * HashSets, so order does not matter. If the installed package cannot be found, the result is
     * false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Rebuilds the drawer's account list from every stored LocalConfig row. With
     * visibleAccountCount (4) or more accounts, the list height is fixed at 4 * 70 + 35 = 315 dp.
     * A tap needs a network and no login in progress; it then reloads the cipher cache and
     * switches to the tapped account.
     */
    private void loadAccountList() {
        accountAdapter = new AccountListAdapter(this, new ArrayList<>());
        accountListView.setAdapter(accountAdapter);
        List<LocalConfig> localConfigList = LitePal.findAll(LocalConfig.class);
        List<EmailKit.Config> configList = new ArrayList<>();
        for (LocalConfig localConfig : localConfigList) {
            EmailKit.Config config = EmailConverter.toConfig(localConfig);
            configList.add(config);
        }

        if (configList.size() >= visibleAccountCount) {
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    ScreenUtil2.dp2px(MainActivity.this, visibleAccountCount * 70 + 35));
            accountListView.setLayoutParams(listParams);
            accountListView.requestLayout();
        }

        accountAdapter.setData(configList);

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!NetworkUtil.isConnected(MainActivity.this)) {
                    ToastUtil.show(MainActivity.this, getResources().getString(R.string.common_load_network_err));
                    return;
                }
                // The label reading connectTag means another login is still running, so the tap is
                // refused.
                String conStatus = getTvConnectState(MainActivity.this).getText().toString();
                if (getConnectTag(MainActivity.this).equals(conStatus)) {
                    ToastUtil2.showInfo(MainActivity.this, getResources().getString(R.string.common_load_email_authenticated));
                    return;
                }
                EmailKit.Config config = (EmailKit.Config) getAccountAdapter(MainActivity.this).getItem(position);
                MainActivity.startCipherInit(MainActivity.this, false);
                MainActivity.switchAccount(MainActivity.this, config);
            }
        });
    }

    /**
     * Rebuilds the drawer list from the default folders followed by the filtered others, then
     * rebuilds the move sheet, whose rows come from this list.
     */
    private void loadFolder() {
        folderItemList.clear();
        List<FolderItem> items = FolderUtils.getDefaultFolders();
        List<FolderItem> otherFolders = FolderUtils.getFilteredFolders();
        folderItemList.addAll(items);
        folderItemList.addAll(otherFolders);
        folderAdapter.notifyDataSetChanged();
        initMoveDialog();
    }

    /**
     * Draws the cipher panel from CipherInquire. Example: a total of 10000 with 2500 consumed
     * gives 7500 remaining, a wave fraction of 0.75 and rings at 75 and 25 percent.
     */
    private void loadCipherUI() {
        tvCipherErrorInfo.setVisibility(View.GONE);
        tvCipherErrorInfo.setText(getResources().getString(R.string.main_successful_tip));
        long total = CipherInquire.getTotal();
        long consume = CipherInquire.getConsume();
        residueCipher = total - consume;
        tvTotalCipher.setText(total + "");

        tvResidueCipher.setText(residueCipher + "");
        tvUsedCipher.setText(consume + "");

        wpvCipherProgress.setFraction((float) residueCipher / total);

        cpResidueCipher.setProgress((float) residueCipher / total * 100);
        cpUsedCipher.setProgress((float) consume / total * 100);

        llCipherLoadedInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the shared status to 0 first, so the next authConfig or initData sees no tunnel and
     * starts one again. The SDK calls run only when the SDK was created.
     */
    public void stopVpn() {
        VpnSdkImp.vpnStatus = 0;
        if (vpnSdk != null) {
            vpnSdk.vpnStop();
            vpnSdk.vpnExit();
        }
    }

    /**
     * Starts DraftHandleService unless its isRunning flag is set. From Android M on, without
     * overlay permission, it opens the settings screen named by the intent through
     * serviceLauncher, whose result callback starts the service on RESULT_OK. With the permission,
     * or below M, it starts the service at once.
     */
    private void startService() {
        if (DraftHandleService.isRunning){return;}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                serviceLauncher.launch(intent);
            } else {
                startService(new Intent(this, DraftHandleService.class));
            }
        } else {
            startService(new Intent(this, DraftHandleService.class));
        }
    }

    /**
     * The launcher is registered here because registerForActivityResult must be called before the
     * activity reaches STARTED.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceLauncher = registerForActivityResult(new ResultContract(), (ActivityResult o) -> {
            if (o.getResultCode() == RESULT_OK) {
                Intent intent = new Intent(this, DraftHandleService.class);
                startService(intent);
            }
        });
    }


    /**
     * Request 200 with the first permission granted starts ImageLoadService. Every other result,
     * including other request codes and an empty grant array, records that the permission prompt
     * should not show and reports the storage error. AssetCopier then receives the same result
     * along with the file name and basePath.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, ImageLoadService.class));
        } else {
            SharePreferenceUtil.setShowPermissionApplication(MainActivity.this, false);
            showMessage(getResources().getString(R.string.common_permission_err_storage), true);
        }
        AssetCopier.onRequestPermissionsResult(requestCode, permissions, grantResults, this, "spdlog.ini", basePath);
    }

    /**
     * Only the VPN consent code with RESULT_OK starts the tunnel service. Any other result,
     * including results for other request codes, is treated as a refusal: it shows a message,
     * calls stopVpn and closes the progress dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_REQUEST_CODE && resultCode == RESULT_OK) {
            startVpnService();
        } else {
            showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_seven), false);
            stopVpn();
            dismissProgressDialog(true);
        }
    }

    /**
     * Collects every unread row of the current folder under the current filter and marks them read
     * on the server in one call; with none, nothing is sent.
     */
    private void markAllRead() {
        List<LocalMsg> list = LocalDataHelper.getUnreadMsgs(currentFolder, mailType);
        if (list != null && list.size() != 0) {
            long[] uidArrays = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                long uid = list.get(i).getUID();
                uidArrays[i] = uid;
            }
            MessageOperator.batchReadMsg(currentFolder, true, uidArrays, new MessageOperationCallback());
        }
    }

    /**
     * Dispatches taps on the screen's own buttons by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_edit) {
            drawerLayout.closeDrawers();
            Intent intent = new Intent(this, SendActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_connect_state) {
            // After a failed password check the tap opens the password sheet; otherwise it retries
            // the login with the stored config.
            if (emailAutheCode == 535) {
                initPasswordDialog();
            } else {
                EmailKit.Config config = EmailApplication.getConfig();
                reauthAccount(config);
            }
        } else if (id == R.id.iv_account_add) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
            Intent intent = new Intent(this, AddCountActivity.class);
            startActivity(intent);
        } else if (id == R.id.ll_load_more) {
            loadMoreData();
        } else if (id == R.id.tv_all_mark_read) {
            markAllRead();
        } else if (id == R.id.tv_pull_cipher) {
            startPullCipher(this, true);
        } else if (id == R.id.tv_select_all) {
            if (!selectAll) {
                if (adapter != null) {
                    adapter.selectAll();
                }

            } else {
                if (adapter != null) {
                    adapter.clearSelection();
                }
            }
        } else if (id == R.id.tv_cancel_select_mode) {
            if (adapter != null) {
                adapter.clearSelection();
            }
        } else if (id == R.id.tv_all_pop) {
            if (conditionPopup != null && conditionPopup.isShowing()) {
                conditionPopup.dismiss();
                return;
            }
            showConditionPop();
        } else if (id == R.id.iv_head) {
            // 3 is Gravity.LEFT, the side the drawer opens from.
            if (drawerLayout.isDrawerOpen(3)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(3);
            }
            if (conditionPopup != null) {
                conditionPopup.dismiss();
            }

        } else if (id == R.id.ll_account_setting) {
            drawerLayout.closeDrawers();
        } else if (id == R.id.ll_local_draft) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
            Intent intent = new Intent(this, LocalDraftActivity.class);
            startActivity(intent);
        } else if (id == R.id.ll_add_folder) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
            Intent intent = new Intent(this, AddFolderActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START, false);
        } else if (id == R.id.iv_contact) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
            Intent intent = new Intent(this, ContactActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_logo) {
            // Each logo tap swaps between the account details and the cipher panel.
            showCipher = !showCipher;
            refreshCipherUI();
        } else if (id == R.id.iv_search) {
            drawerLayout.closeDrawer(GravityCompat.START, false);

            Intent intent = new Intent(this, SearchAllActivity.class);
            startActivity(intent);
            // Passing 0, 0 removes the transition animation into the search screen.
            MainActivity.this.overridePendingTransition(0, 0);
        }
    }

    private void refreshCipherUI() {
        if (showCipher) {
            ivLogo.setColorFilter(ThemeColorUtil.getThemeColor(MainActivity.this));
            llAccountInfo.setVisibility(View.GONE);
            nsv_cipher_layout.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setColorFilter(0xffb4b4b4);
            llAccountInfo.setVisibility(View.VISIBLE);
            nsv_cipher_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Opens or closes the filter popup below the title. The popup is built once and sized to the
     * screen width and the height below the title less 50 px. popupShowing decides the action and
     * is cleared only 200 ms after a dismissal, so a tap inside that window calls dismiss again
     * instead of reopening the popup.
     */
    private void showConditionPop() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        }

        if (conditionPopup == null) {
            conditionPopLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.conditions_select_pop, null);
            conditionWrapper = conditionPopLayout.findViewById(R.id.ll_condition_wrapper);
            conditionWrapper.findViewById(R.id.ll_condition_all).setOnClickListener(conditionClickListener);
            conditionWrapper.findViewById(R.id.ll_condition_star).setOnClickListener(conditionClickListener);
            conditionWrapper.findViewById(R.id.ll_condition_unread).setOnClickListener(conditionClickListener);
            conditionWrapper.findViewById(R.id.ll_condition_annex).setOnClickListener(conditionClickListener);
            conditionWrapper.findViewById(R.id.ll_condition_locked).setOnClickListener(conditionClickListener);
            conditionWrapper.findViewById(R.id.iv_close_pop).setOnClickListener(conditionClickListener);
            conditionPopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conditionPopup.dismiss();
                }
            });

            popupWidth = ScreenUtil.getScreenWidth(MainActivity.this);
            popupHeight = ScreenUtil.getScreenHeight(this) - msgBox.getBottom() - 50;
            conditionPopup = new PopupWindow(conditionPopLayout, popupWidth, popupHeight);

            // 设置点击屏幕其它地方弹出框消失
            conditionPopup.setOutsideTouchable(true);
            // 设置动画
            conditionPopup.setAnimationStyle(R.style.anim_condition_select);
            // On dismissal the window returns to full brightness, which also removes the refresh
            // layout's click listener, and the indicator turns back to 180 degrees.
            conditionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(MainActivity.this, 1.0f);
                    ivPopIndicator.setRotation(180);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupShowing = false;
                        }
                    }, 200);
                }
            });
        }
        if (popupShowing) {
            conditionPopup.dismiss();
        } else {
            conditionPopup.showAsDropDown(msgBox, 0, 0);
            ivPopIndicator.setRotation(0);
            darkenBackgroud(0.5f);
            popupShowing = true;
        }
    }

    /**
     * Dims the window to bgAlpha. At 0.5, a tap on the list area closes the popup; any other value
     * removes that listener. FLAG_DIM_BEHIND is added on each call and never cleared here.
     */
    private void darkenBackgroud(Float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        if (bgAlpha == 0.5f) {
            refreshLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conditionPopup.dismiss();
                }
            });
        } else {
            refreshLayout.setOnClickListener(null);
        }
    }

    public boolean popupShowing = false;


    /**
     * Handles the filter popup rows. The close icon only dismisses the popup. Any other row is
     * highlighted with the theme colors, its filter becomes mailType, the label changes and the
     * list is replaced from the local store; only "all" shows the load-more footer.
     */
    public View.OnClickListener conditionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close_pop) {
                if (conditionPopup != null) {
                    conditionPopup.dismiss();
                }
                return;
            }
            clearConditionStates(MainActivity.this);
            LinearLayout currButton = (LinearLayout) v;
            currButton.setBackgroundColor(selectedColor);
            currButton.getChildAt(0).setVisibility(View.VISIBLE);
            ((ImageView) currButton.getChildAt(1)).setColorFilter(ThemeColorUtil.getThemeColor(MainActivity.this));
            ((TextView) currButton.getChildAt(2)).setTextColor(ThemeColorUtil.getThemeColor(MainActivity.this));
            // The all-mail view is also filled from the store here; paging from the server resumes
            // through the load-more footer.
            if (v.getId() == R.id.ll_condition_all) {
                conditionPopup.dismiss();
                setMailType(MainActivity.this, "");
                getTvAllPop(MainActivity.this).setText(getResources().getString(R.string.main_all_mail));
                getLlLoadMore(MainActivity.this).setVisibility(View.VISIBLE);
                applyNewDataListItems(MainActivity.this, LocalDataHelper.getMsgsByType(currentFolder, ""));
            } else if (v.getId() == R.id.ll_condition_unread) {
                conditionPopup.dismiss();
                setMailType(MainActivity.this, "unread");
                getTvAllPop(MainActivity.this).setText(getResources().getString(R.string.main_unread_mail));
                getLlLoadMore(MainActivity.this).setVisibility(View.GONE);

                applyNewDataListItems(MainActivity.this, LocalDataHelper.getMsgsByType(currentFolder, "unread"));

            } else if (v.getId() == R.id.ll_condition_star) {
                conditionPopup.dismiss();
                setMailType(MainActivity.this, "star");
                getTvAllPop(MainActivity.this).setText(getResources().getString(R.string.main_star_mail));
                getLlLoadMore(MainActivity.this).setVisibility(View.GONE);
                applyNewDataListItems(MainActivity.this, LocalDataHelper.getMsgsByType(currentFolder, "star"));
            } else if (v.getId() == R.id.ll_condition_annex) {
                conditionPopup.dismiss();
                setMailType(MainActivity.this, "annex");
                getTvAllPop(MainActivity.this).setText(getResources().getString(R.string.main_email_contains_attachments));
                getLlLoadMore(MainActivity.this).setVisibility(View.GONE);
                applyNewDataListItems(MainActivity.this, LocalDataHelper.getMsgsByType(currentFolder, "annex"));
            } else if (v.getId() == R.id.ll_condition_locked) {
                conditionPopup.dismiss();
                setMailType(MainActivity.this, "encrypt");
                getTvAllPop(MainActivity.this).setText(getResources().getString(R.string.main_encrypted_mail));
                getLlLoadMore(MainActivity.this).setVisibility(View.GONE);
                applyNewDataListItems(MainActivity.this, LocalDataHelper.getMsgsByType(currentFolder, "encrypt"));
            }
        }
    };

    /**
     * Opens the password sheet for the current account. The stored row is looked up by account
     * name regardless of case, and the field is pre-filled with its password. The eye icon swaps
     * the field's transformation and keeps the cursor at the end. Save runs saveMailPassword, and
     * cancel closes the sheet.
     */
    private void initPasswordDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialog);
        View linearLayout = LayoutInflater.from(MainActivity.this).inflate(R.layout.bottom_account_mail_password_dialog, null);
        et_bottom_mail_password = linearLayout.findViewById(R.id.et_bottom_mail_password);
        ImageView iv_eye_account = linearLayout.findViewById(R.id.iv_account_email_password);
        TextView tv_cancel = linearLayout.findViewById(R.id.tv_bottom_mail_password_cancel);
        TextView tv_save = linearLayout.findViewById(R.id.tv_bottom_mail_password_save);
        bottomSheetDialog.setContentView(linearLayout);
        EmailKit.Config currentConfig = EmailApplication.getConfig();
        localConfig = LitePal.where("account = ? COLLATE NOCASE", currentConfig.getAccount()).findFirst(LocalConfig.class);
        // 初始化账号数据

        et_bottom_mail_password.setText(localConfig.getPassword());

        // 点击事件
        iv_eye_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                /*  设置眼睛按钮图标  */
                if (passwordVisible) {
                    iv_eye_account.setBackground(getResources().getDrawable(R.drawable.password_hide, null));
                    et_bottom_mail_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_bottom_mail_password.setSelection(et_bottom_mail_password.getText().length());
                } else {
                    iv_eye_account.setBackground(getResources().getDrawable(R.drawable.password_show, null));
                    et_bottom_mail_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_bottom_mail_password.setSelection(et_bottom_mail_password.getText().length());
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.confirmMailPassword(MainActivity.this, bottomSheetDialog);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Re-checks the account with the typed password. An empty password or a missing stored row
     * stops with a message. The login config is rebuilt from the stored SMTP, IMAP and name
     * settings with the new password. Only on success is the password saved to the row; if that
     * row is the current account, the in-memory config is updated and the same steps as
     * EmailAuth's success follow.
     */
    private void saveMailPassword(BottomSheetDialog bottomSheetDialog) {
        if (et_bottom_mail_password != null) {
                /*  获取填写的内容  */
            String password = et_bottom_mail_password.getText().toString().trim();

                /*  判断填写 密码 是否为空  */
            if (TextUtils.isEmpty(password)) {
                showMessage(getResources().getString(R.string.setting_tip_two), false);
                return;
            }

            if (localConfig == null) {
                showMessage(getResources().getString(R.string.setting_data_exception_two), false);
                return;
            }
            EmailKit.Config config = new EmailKit.Config();
            config.setSMTP(localConfig.getSMTPHost(), localConfig.getSMTPPort(), localConfig.isSMTPSSL());
            config.setIMAP(localConfig.getIMAPHost(), localConfig.getIMAPPort(), localConfig.isIMAPSSL());
            config.setAccount(localConfig.getAccount());
            config.setPassword(password);
            config.setMailName(localConfig.getMailName());
            config.setNickName(localConfig.getNickName());
            /*  开启加载框  */
            showProgressDialog2(MainActivity.this, getResources().getString(R.string.main_tip_two), false, false);
            EmailKit.afreshAuth(config, new EmailKit.GetAuthCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    dismissProgressDialog(true);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same 535 rule as in EmailAuth applies, so the next tap on the
                            // connect label opens this sheet again. English users see the raw
                            // error; others see MailErrorTranslator's text.
                            if (!TextUtils.isEmpty(errorMsg)
                                    && (errorMsg.contains("535") || errorMsg.contains("authentication failed"))) {
                                MainActivity.setEmailAutheCode(MainActivity.this, 535);
                            }

                            if (LanguageUtil.isEnglish(MainActivity.this))
                                showMessage(errorMsg, false);
                            else
                                showMessage(MailErrorTranslator.translate(errorMsg), false);
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog(true);
                    if (bottomSheetDialog != null) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();

                                getLocalConfig(MainActivity.this).setPassword(password);
                                getLocalConfig(MainActivity.this).save();

                                EmailKit.Config currentConfig = EmailApplication.getConfig();
                                if (currentConfig != null && getLocalConfig(MainActivity.this).getAccount().equals(currentConfig.getAccount())) {
                                    currentConfig.setPassword(password);
                                    // 认证连接
                                    AccountSync.saveCurrent(currentConfig);
                                    setConnected(MainActivity.this, true);
                                    EventDispatcher.post(new AccountChangeEvent(true));
                                    triggerSyncFolder(MainActivity.this);
                                    MainActivity.loadNetworkMessages(MainActivity.this);
                                    MainActivity.setEmailAutheCode(MainActivity.this, 200);
                                    setConnectTagState(MainActivity.this, View.GONE, getResources().getString(R.string.common_email_authentication_success));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Handles the batch bar and the three bottom sheets. The bar buttons toggle a sheet, cancel
     * buttons close one, and sheet actions run the matching batch call on the current selection. A
     * permanent delete first asks for confirmation in AiInstructionDialog.
     */
    public View.OnClickListener batchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_batch_delete) {
                showHideDelete();
            } else if (id == R.id.ll_batch_move) {
                showHideMove();
            } else if (id == R.id.ll_batch_mark) {
                showHideMark();
            } else if (id == R.id.tv_batch_bottom_move_cancel) {
                moveDialog.dismiss();
            } else if (id == R.id.tv_batch_bottom_mark_cancel) {
                markDialog.dismiss();
            } else if (id == R.id.tv_batch_bottom_delete_cancel) {
                deleteDialog.dismiss();
            } else if (id == R.id.batch_star) {
                batchStar(true);
            } else if (id == R.id.batch_cancel_star) {
                batchStar(false);
            } else if (id == R.id.batch_read) {
                batchRead(true);
            } else if (id == R.id.batch_unread) {
                batchRead(false);
            } else if (id == R.id.batch_delete) {
                batchDelete(false);
            } else if (id == R.id.batch_delete_complete) {
                AiInstructionDialog aiInstructionDialog = new AiInstructionDialog(MainActivity.this);
                aiInstructionDialog.setOnSaveClickListener(new AiInstructionDialog.OnSaveClickListener() {
                    @Override
                    public void SaveOnClick() {
                        aiInstructionDialog.dismiss();
                        batchDelete(true);
                    }
                });
                aiInstructionDialog.setOnCancelClickListener(new AiInstructionDialog.OnCancelClickListener() {
                    @Override
                    public void onCancel() {
                        aiInstructionDialog.dismiss();
                    }
                });
                aiInstructionDialog.show();
            }
        }

    };

    /**
     * Builds the mark sheet, routing its four actions and cancel through batchClickListener; a tap
     * on the v_head strip closes it.
     */
    private void initMarkDialog() {
        markDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        // 获取布局
        View linearLayout = LayoutInflater.from(this).inflate(R.layout.batch_bottom_mark_dialog, null);
        linearLayout.findViewById(R.id.batch_star).setOnClickListener(batchClickListener);
        linearLayout.findViewById(R.id.batch_cancel_star).setOnClickListener(batchClickListener);
        linearLayout.findViewById(R.id.batch_read).setOnClickListener(batchClickListener);
        linearLayout.findViewById(R.id.batch_unread).setOnClickListener(batchClickListener);
        linearLayout.findViewById(R.id.tv_batch_bottom_mark_cancel).setOnClickListener(batchClickListener);
        View vHead = linearLayout.findViewById(R.id.v_head);
        vHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMarkDialog(MainActivity.this) != null) {
                    getMarkDialog(MainActivity.this).dismiss();
                }
            }
        });
        // 设置底部布局
        markDialog.setContentView(linearLayout);
    }

    /**
     * Builds the delete sheet with the plain and permanent delete buttons. mbatch_delete is kept
     * so showHideDelete can hide it in folders where only a permanent delete applies.
     */
    private void initDeleteDialog() {
        deleteDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        // 获取布局
        View linearLayout = LayoutInflater.from(this).inflate(R.layout.batch_bottom_delete_dialog, null);
        mbatch_delete = linearLayout.findViewById(R.id.batch_delete);
        mbatch_delete.setOnClickListener(batchClickListener);
        View batchDeleteComplete = linearLayout.findViewById(R.id.batch_delete_complete);
        batchDeleteComplete.setOnClickListener(batchClickListener);
        linearLayout.findViewById(R.id.tv_batch_bottom_delete_cancel).setOnClickListener(batchClickListener);
        View vHead = linearLayout.findViewById(R.id.v_head);
        vHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDeleteDialog(MainActivity.this) != null) {
                    getDeleteDialog(MainActivity.this).dismiss();
                }
            }
        });
        // 设置底部布局
        deleteDialog.setContentView(linearLayout);
    }

    /**
     * Builds a fresh move sheet with one row per folder in folderItemList, except the current
     * folder and the one displayed as 草稿箱. A row passes its English name to batchMove. The old
     * sheet is replaced, not reused.
     */
    private void initMoveDialog() {
        moveDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        // 获取布局
        View linearLayout = LayoutInflater.from(this).inflate(R.layout.batch_bottom_move_dialog, null);
        linearLayout.findViewById(R.id.tv_batch_bottom_move_cancel).setOnClickListener(batchClickListener);
        View vHead = linearLayout.findViewById(R.id.v_head);
        vHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMoveDialog(MainActivity.this) != null) {
                    getMoveDialog(MainActivity.this).dismiss();
                }
            }
        });
        LinearLayout moveFolderContainer = (LinearLayout) linearLayout.findViewById(R.id.move_folder_container);


        if (folderItemList != null && folderItemList.size() > 0) {
            for (int i = 0; i < folderItemList.size(); i++) {
                FolderItem folderItem = folderItemList.get(i);
                String name = folderItem.chName;
                String nameEn = folderItem.enName;
                if ("草稿箱".equals(name)) {
                    continue;
                }

                // The current folder is compared by its English name, so the rows depend on
                // currentFolder at build time; showHideMove rebuilds the sheet before every show.
                if (!currentFolder.equals(nameEn)) {
                    View view2 = LayoutInflater.from(this).inflate(R.layout.item_move_target_folder, null);
                    TextView targetFolderName = (TextView) view2.findViewById(R.id.target_folder_name);
                    ImageView ivFolderIcon = (ImageView) view2.findViewById(R.id.iv_folder_icon);
                    ivFolderIcon.setImageDrawable(FolderUtils.getFolderIcon(MainActivity.this, folderItem.chName));
                    targetFolderName.setText(name);
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runBatchMove(MainActivity.this, folderItem.enName);
                        }
                    });
                    moveFolderContainer.addView(view2);
                }

            }
        }
        // 设置底部布局
        moveDialog.setContentView(linearLayout);
    }


    /**
     * Toggles the delete sheet, building it on first use. In the drafts and trash folders the
     * plain delete button is hidden, leaving only the permanent one.
     */
    private void showHideDelete() {
        if (deleteDialog == null) {
            initDeleteDialog();
        }
        if (deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        } else {
            deleteDialog.show();
        }

        if (mbatch_delete != null) {
            if (currentFolder.equals(FolderUtils.getDraftsFolderName()) || currentFolder.equals(FolderUtils.getTrashFolderName())) {
                mbatch_delete.setVisibility(View.GONE);
            } else {
                mbatch_delete.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Rebuilds the move sheet before toggling: loadFolder builds it on first use, and
     * initMoveDialog replaces it afterwards. The new sheet is never showing yet, so this always
     * opens it.
     */
    private void showHideMove() {
        if (moveDialog == null) {
            loadFolder();
        } else {
            initMoveDialog();
        }
        if (moveDialog.isShowing()) {
            moveDialog.dismiss();
        } else {
            moveDialog.show();
        }
    }

    /**
     * Toggles the mark sheet, building it if it does not exist.
     */
    private void showHideMark() {
        if (markDialog == null) {
            initMarkDialog();
        }
        if (markDialog.isShowing()) {
            markDialog.dismiss();
        } else {
            markDialog.show();
        }
    }

    // VPN 开启
    private void startVpnService() {
        // Starts MyVpnService with the tunnel JSON as its "config" extra; from Android O on it is
        // started as a foreground service.
        Intent intent = new Intent(this, MyVpnService.class);
        intent.putExtra("config", tunConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Fetches the account's folder list from the IMAP server. On the UI thread it replaces the
     * stored folders for the current account and reloads the drawer, which also rebuilds the move
     * sheet.
     */
    private void syncFolder() {
        EmailKit.useIMAPService(EmailApplication.getConfig()).getDefaultFolderList(new FolderListCallback() {
            private void saveAndReload(String folderName, List subFolders) {
                FolderUtils.replaceFolders(EmailApplication.getConfig().getAccount(), subFolders);
                reloadFolders(MainActivity.this);
            }

            @Override
            public void onSuccess(String folderName, List<String> subFolders) {
                MainActivity.this.runOnUiThread(() -> saveAndReload(folderName, subFolders));
            }
        });
    }

    /**
     * true enables the pull button, colors it and shows the error header with msg; false disables
     * the button, greys it and hides the error text. Callers pass true after a failure so the user
     * can pull again.
     */
    private void updateCipherBtnState(boolean isSuc, String msg) {
        tvPullCipher.setEnabled(isSuc);
        if (isSuc) {
            tvCipherErrorInfo.setVisibility(View.VISIBLE);
            tvCipherErrorInfo.setText(getResources().getString(R.string.main_err_tip) + "\n" + msg);
            tvPullCipher.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10, getTheme()));
        } else {
            tvCipherErrorInfo.setVisibility(View.GONE);
            tvPullCipher.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10_grey, getTheme()));
        }
    }

    /**
     * Reacts to VPN SDK status codes. 167772175 shuts the SDK down and continues fetching mail
     * without the tunnel. 184549376 reads the tunnel config, checks that ip, mask and resources
     * are non-empty, marks status 5 and asks for VPN consent. 184549381 shows an error. Any other
     * code is only stored.
     */
    private void vpnStatusJudge(int code, String msg) {

        // Every code is stored, so authConfig and initData always compare against the latest one.
        // The branch below overwrites it with 5 once a usable tunnel config has been read.
        VpnSdkImp.vpnStatus = code;
        if (code == 167772175) {
            showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_three), true);
            dismissProgressDialog(true);
            vpnSdk.vpnStop();
            vpnSdk.vpnExit();
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    triggerSyncFolder(MainActivity.this);
                    reloadListData(MainActivity.this);
                }
            });
        } else if (code == 184549376) {
            if (this.vpnSdk != null) {
                tunConfig = vpnSdk.vpnGetTunConfig();
                // An empty config ends the attempt with an error; the status keeps the code stored
                // above, not 5.
                if (TextUtils.isEmpty(tunConfig)) {
                    showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err), true);
                    dismissProgressDialog(true);
                    return;
                }
                logger.info("vpnGetTunConfig: " + tunConfig);
                try {
                    // getString throws JSONException when a key is missing; the catch below then
                    // shows the parser's message.
                    JSONObject jsonObject = new JSONObject(tunConfig);
                    String ip = jsonObject.getString("ip");
                    String mask = jsonObject.getString("mask");
                    String resources = jsonObject.getString("resources");

                    if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mask) || TextUtils.isEmpty(resources)) {
                        dismissProgressDialog(true);
                        showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err), true);
                        return;
                    }
                    VpnSdkImp.vpnStatus = 5;
                    // prepare returns null once the user has already granted VPN consent, so the
                    // service starts directly; otherwise the consent screen opens and
                    // onActivityResult continues.
                    Intent vpnIntent = VpnService.prepare(this);
                    if (vpnIntent != null) {
                        startActivityForResult(vpnIntent, VPN_REQUEST_CODE);
                    } else {
                        startVpnService();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(e.getMessage(), true);
                    dismissProgressDialog(true);
                }
            }
        } else if (code == 184549381) {
            showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_four), true);
            dismissProgressDialog(true);
        }
    }

    /**
     * Starts a network load for the current folder. The local-only QuantumLocalSent folder is
     * skipped. An automatic refresh starts only when logged in and the folder has no cached rows;
     * otherwise the spinner is stopped.
     */
    private void loadNetMessage() {

        if ("QuantumLocalSent".equals(currentFolder)) {

            return;
        }
        if (connected && isEmpty) {
            refreshLayout.autoRefresh();
        } else {
            refreshLayout.finishRefresh();
        }

    }


    @Override
    public void onResume() {
        // The risk marks follow the keyword, black and white lists as the settings left them.
        if (adapter != null) {
            adapter.reloadKeywordList();
            adapter.reloadBlackList();
            adapter.reloadWhiteList();
            adapter.notifyDataSetChanged();
        }
        // A pending action stored in preferences is applied once to the adapter and then cleared:
        // "1" read, "2" delete, "3" star.
        String action = SharePreferenceUtil.getMsgAction(MainActivity.this.getApplicationContext());
        if (!TextUtils.isEmpty(action) && adapter != null) {
            if ("1".equals(action)) {
                adapter.applyPendingRead();
            } else if ("2".equals(action)) {
                adapter.applyPendingDelete();
            } else if ("3".equals(action)) {
                adapter.applyPendingStar();
            }
            SharePreferenceUtil.setMsgAction(MainActivity.this.getApplicationContext(), "");
        }

        // MessageBodyService is started again on every resume if it is not running.
        if (!MainActivity.this.isServiceRunning(MessageBodyService.class)) {
            MainActivity.this.startService(new Intent(MainActivity.this, MessageBodyService.class));
        }
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer starts at the first idle, so a screen destroyed before it has none.
        if (networkTimer != null) {
            networkTimer.cancel();
        }
        // The pending action is cleared so a later instance does not apply it.
        SharePreferenceUtil.setMsgAction(MainActivity.this.getApplicationContext(), "");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In selection mode (normal bar hidden), Back clears the selection and is consumed;
        // otherwise, or without an adapter, it goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && llModeNormal.getVisibility() == View.GONE) {
            if (adapter != null) {
                adapter.clearSelection();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A draft-delete event of type "1" triggers refreshData. Because the subscription is sticky,
     * the last such event is also delivered when this screen registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDraftDeleteMessageEvent(DraftMailDeleteEvent event) {

        if ("1".equals(event.type)) {
            refreshData();
        }
    }

    /**
     * When the tunnel is running and initVpnType is set, that type decides what comes next: type 1
     * syncs folders and loads the list, types 2 and 3 retry the login, and the type is then reset.
     * When it is not running, the progress dialog closes and status 2001, 2002 or 2003 picks the
     * error text; 2003 uses the event's own message when present, and other codes get a default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStatusEvent(VpnStatusEvent event) {

        if (event.isRunning) {
            logger.info("Main onVpnStatusEvent: initVpnType :" + initVpnType);
            if (initVpnType > 0) {
                dismissProgressDialog(false);

                if (initVpnType == 1) {
                    syncFolder();
                    setListData();
                } else if (initVpnType == 2 || initVpnType == 3) {
                    EmailAuth(EmailApplication.getConfig());  // 通过认证邮箱重新发起认证
                }

                initVpnType = 0;
            }
        } else {
            dismissProgressDialog(false);
            if (event.status == 2001) {
                showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_eight), false);
            } else if (event.status == 2002) {
                showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_nine), false);
            } else if (event.status == 2003) {
                if (TextUtils.isEmpty(event.message))
                    showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_two), false);
                else
                    showMessage(event.message, false);
            } else {
                showMessage(FolderUtils.getStringById(R.string.main_mail_vpn_err_two), false);
            }
        }
    }

    /**
     * Any account edit refreshes the header and the account list; type "1" also reloads the cipher
     * cache and logs the current account in again through authAccount(null).
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(AccountModifyEvent event) {
        setAccount();
        loadAccountList();
        if ("1".equals(event.type)) {
            initCipher(false);
            authAccount(null);
        }
    }

    /**
     * Read-state changes only refresh the unread label and the folder counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MsgReadEvent event) {
        setNotReadCount();
    }

    /**
     * Folder list changes rebuild the drawer and the move sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(FolderChangeEvent event) {
        loadFolder();
    }

    /**
     * Fetches the next server page after lastUID for the all-mail view. The footer shows loading
     * and the list is disabled until a reply. Pages with a stale task id are dropped. Otherwise
     * each message is stored, duplicates are skipped, lastUID moves to the page's last message and
     * the stored rows are appended. The footer resets after every success, stale or not, and a
     * failure shows the retry text.
     */
    private void loadMoreData() {
        tvLoadMore.setText(getResources().getString(R.string.common_loading));
        pbLoadMore.setVisibility(View.VISIBLE);
        msgListView.setEnabled(false);
        logger.info("加载更多 folder.load邮件列表数据拉取开始---------");
        loadingMore = true;
        folder.load(loadTaskId, lastUID, new EmailKit.GetLoadCallback() {
            private void showLoadFailure(String errorMsg) {
                loadingMore = false;
                tvLoadMore.setText(getResources().getString(R.string.common_load_err_retry));
                pbLoadMore.setVisibility(View.GONE);
                msgListView.setEnabled(true);
                logger.info("加载更多 folder.load.onFailure---------" + "错误信息===" + errorMsg);
            }

            private void showLoadedMessages(List sLocalMsgList) {
                refreshLayout.finishRefresh();
                addDataListItem(sLocalMsgList);
                getFolderAdapter(MainActivity.this).notifyDataSetChanged();
            }

            private void handleLoadedPage(int dataLoadTaskId, List<com.sd.quantum.email.kit.Message> messagelst) {
                try {
                    loadingMore = false;

                    if (dataLoadTaskId == MainActivity.this.loadTaskId) {
                        List<LocalMsg> sLocalMsgList = new ArrayList<>();
                        for (int i = 0; i < messagelst.size(); i++) {
                            com.sd.quantum.email.kit.Message msg = messagelst.get(i);
                            LocalMsg sLocalMsg = saveMessageLocally(msg);
                            if (sLocalMsg != null) {
                                sLocalMsgList.add(sLocalMsg);
                            }
                        }
                        if (messagelst.size() > 0) {
                            isEmpty = false;
                            // lastUID advances even when every message on the page was already
                            // stored, so the next request starts after this page.
                            lastUID = (messagelst.size() == 0) ? lastUID : messagelst.get(messagelst.size() - 1).getUID();
                        }

                        MainActivity.this.runOnUiThread(() -> showLoadedMessages(sLocalMsgList));

                    }

                    llLoadMore.setVisibility(View.GONE);
                    tvLoadMore.setText(getResources().getString(R.string.common_load_more));
                    pbLoadMore.setVisibility(View.GONE);
                    msgListView.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                MainActivity.this.runOnUiThread(() -> showLoadFailure(errorMsg));
            }


            @Override
            public void onSuccess(int dataLoadTaskId, List<com.sd.quantum.email.kit.Message> messagelst) {
                logger.info("加载更多 folder.load数据拿到---------" + "错误信息===" + messagelst.size());
                MainActivity.this.runOnUiThread(() -> handleLoadedPage(dataLoadTaskId, messagelst));

            }

            // onWait only clears the flag and logs the message.
            @Override
            public void onWait(String errorMsg) {
                loadingMore = false;
                logger.info("加载更多 folder.load.loadMoreDataOnWait---------" + "错误信息===" + errorMsg);
            }
        });
    }

    /**
     * Batch mode on shows the selection header and action bar, and hides move in the drafts
     * folder; batch mode off restores the normal header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(BatchModeEvent event) {
        if (event.enabled) {
            rlBottomNav.setVisibility(View.VISIBLE);
            llModeSelect.setVisibility(View.VISIBLE);
            llModeNormal.setVisibility(View.GONE);


            if (currentFolder.equals(FolderUtils.getDraftsFolderName())) {

                llBatchMove.setVisibility(View.GONE);
            } else {

                llBatchMove.setVisibility(View.VISIBLE);
            }

        } else {
            if (rlBottomNav != null) {
                rlBottomNav.setVisibility(View.GONE);
            }
            if (llModeSelect != null) {
                llModeSelect.setVisibility(View.GONE);
            }
            if (llModeNormal != null) {
                llModeNormal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Retries the login for config unless one is already running. It resets to INBOX and the first
     * folder, shows the connecting label and calls authConfig with VPN type 3. Unlike authAccount,
     * it sets currentFolder directly, so the stored folder names are not rewritten.
     */
    private void reauthAccount(EmailKit.Config config) {
        if (connectTag.equals(tvConnectState.getText())) {
            return;
        }
        connected = false;
        folderAdapter.setSelected(0);
        EventDispatcher.post(new AccountChangeEvent(false));
        AccountSync.saveCurrent(config);
        currentFolder = "INBOX";
        msgBox.setText(getResources().getString(R.string.email_inbox));
        refreshConnectTag(0, connectTag);
        authConfig(config, 3);
    }

    /**
     * Does the pull-to-refresh work for the current folder. Offline, a network error appears after
     * 1 s and the spinner stops; logged out, the spinner stops at once. An empty folder loads a
     * first page with Folder.load, as loadMoreData does. Otherwise the cached UIDs are synced with
     * Folder.sync, and MessageUpdateEvent carries the changed messages and invalid UIDs; the
     * folder list is redrawn and the spinner stopped 600 ms later.
     */
    private void refreshData() {
        if (!NetworkUtil.isConnected(MainActivity.this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessage(getResources().getString(R.string.common_network_connect_err), true);
                    refreshLayout.finishRefresh();
                }
            }, 1000);
            return;
        }
        if (!connected) {
            refreshLayout.finishRefresh();
            return;
        }

        loadingMore = true;
        // The folder handle is created lazily from the current config; if the kit returns null, an
        // error toast is shown and the method returns.
        if (folder == null) {
            folder = EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(currentFolder);
        }
        if (isEmpty) {
            if (folder == null) {
                ToastUtil2.showError(MainActivity.this, getResources().getString(R.string.common_main_sys_err));
                return;
            }
            folder.load(loadTaskId, lastUID, new EmailKit.GetLoadCallback() {
                private void showLoadError(String errorMsg) {
                    loadingMore = false;
                    refreshLayout.finishRefresh();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        logger.info("folder.onFailure---------" + "错误信息===" + errorMsg);
                        if (errorMsg.contains("Account is blocked")) {
                            showMessage(getResources().getString(R.string.main_err_tip_three), false);
                        } else {
                            showMessage(errorMsg, false);
                        }
                    }
                }

                private void showLoadedList(List messages) {
                    refreshLayout.finishRefresh();
                    addDataListItem(messages);
                    getFolderAdapter(MainActivity.this).notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errorMsg) {
                    MainActivity.this.runOnUiThread(() -> showLoadError(errorMsg));
                }


                @Override
                public void onSuccess(int dataLoadTaskId, List<com.sd.quantum.email.kit.Message> messagelst) {
                    loadingMore = false;
                    if (dataLoadTaskId == MainActivity.this.loadTaskId) {
                        List<LocalMsg> sLocalMsgList = new ArrayList<>();
                        for (int i = 0; i < messagelst.size(); i++) {
                            com.sd.quantum.email.kit.Message msg = messagelst.get(i);
                            LocalMsg sLocalMsg = saveMessageLocally(msg);
                            if (sLocalMsg != null) {
                                sLocalMsgList.add(sLocalMsg);
                            }
                        }
                        if (messagelst.size() > 0) {
                            isEmpty = false;
                            lastUID = (messagelst.size() == 0) ? lastUID : messagelst.get(messagelst.size() - 1).getUID();
                        }
                        MainActivity.this.runOnUiThread(() -> showLoadedList(sLocalMsgList));
                    }

                }

                @Override
                public void onWait(String errorMsg) {
                    logger.info("folder.loadLoadOnWait---------" + "错误信息===" + errorMsg);
                }
            });
        } else {
            long[] uids = LocalDataHelper.getUids(currentFolder);
            if (folder == null) {
                ToastUtil2.showError(MainActivity.this, getResources().getString(R.string.common_main_sys_err));
                return;
            }
            folder.sync(uids, new EmailKit.GetSyncCallback() {
                private void showSyncError(String errorMsg) {
                    loadingMore = false;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        logger.info("邮件下拉刷新数据失败syncOnFailure----" + "错误信息===" + errorMsg);
                        String errorMsg1 = errorMsg.toLowerCase();
                        // Error texts are matched case-insensitively here: blocked accounts, login
                        // errors and timeouts get localized messages, and anything else is shown
                        // as received.
                        if (errorMsg1.contains("account is blocked") || errorMsg1.contains("login error")) {
                            showMessage(getResources().getString(R.string.main_err_tip_three), false);
                        } else if (errorMsg1.contains("connection timed out")) {
                            showMessage(getResources().getString(R.string.main_err_tip_four), false);
                        } else {
                            showMessage(errorMsg, false);
                        }
                    }
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(String errorMsg) {
                    MainActivity.this.runOnUiThread(() -> showSyncError(errorMsg));

                }

                @Override
                public void onSuccess(List<com.sd.quantum.email.kit.Message> msgList, long[] invalidArr) {
                    logger.info("folder.sync邮件列表数据拉取结束----msgList.size()===" + ((msgList != null) ? msgList.size() : 0));
                    loadingMore = false;
                    EventDispatcher.post(new MessageUpdateEvent(msgList, invalidArr, currentFolder));

                    if (getFolderAdapter(MainActivity.this) != null) {
                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getFolderAdapter(MainActivity.this).notifyDataSetChanged();
                                refreshLayout.finishRefresh();
                            }
                        }, 600);
                    }
                }

            });
        }

    }

    /**
     * QueueEmptyEvent, posted after a batch delete or move, reloads the list through
     * onFolderChange.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(QueueEmptyEvent event) {
        onFolderChange();
    }

    /**
     * Only stores the type; the drawer listener acts on it at the next opening.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshCipherEvent(RefreshCipherEvent event) {
        msgRefreshCipher = event.type;
    }

    /**
     * Only redraws the cipher panel from CipherInquire on the UI thread; no pull is made.
     */
    private void realTimePullCipher() {
        MainActivity.this.runOnUiThread(() -> loadCipherUI());
    }

    /**
     * Pulls more cipher unless enough remains. canClick marks a user tap and adds the progress
     * dialog and the success and sufficiency messages. Above 8192 remaining nothing happens: 8192
     * still pulls, but 8193 does not. With ukeyType "0", one of two messages is shown depending on
     * isHardKey, and no pull is made. A successful result reloads the cache, and a failed result
     * or an error enables the pull button with the reason.
     */
    private void pullCipher(boolean canClick) {

        if (residueCipher > 2 * 1024 * 4) {
            if (canClick)
                showMessage(getResources().getString(R.string.cipher_sufficient), false);
            return;
        }
        if (CipherCache.ukeyType.equals("0")) {
            if (CipherCache.isHardKey) {
                showMessage(getResources().getString(R.string.main_security_medium_eight), false);
            } else {
                showMessage(getResources().getString(R.string.main_security_medium_nine), false);
            }
            return;
        }
        if (canClick)
            showProgressDialog2(this, getResources().getString(R.string.main_tip), false, false);


        CipherPuller.pullCipher(MainActivity.this, 2048, 2, new CipherPuller.PullerCallBack() {
            private void showError(String errMsg) {
                refreshCipherButton(MainActivity.this, true, errMsg);
            }

            private void showFailedResult(CipherPullResult result) {
                refreshCipherButton(MainActivity.this, true, result.getMsg());
            }

            @Override
            public void result(CipherPullResult result) {
                if (canClick) {
                    dismissProgressDialog(true);
                }
                // 如果密钥拉取成功
                if (result.getResult() == 0) {
                    if (canClick) {
                        showMessage(getResources().getString(R.string.main_successful_tip_two), true);
                    }
                    startCipherInit(MainActivity.this, canClick);
                } else {
                    showMessage(result.getMsg(), true);
                    MainActivity.this.runOnUiThread(() -> showFailedResult(result));
                }
            }

            @Override
            public void error(String msg) {
                if (canClick) {
                    dismissProgressDialog(true);
                    showMessage(msg, true);
                }
                MainActivity.this.runOnUiThread(() -> showError(msg));
            }
        });
    }


    /**
     * Reloads the cipher cache, then redraws the panel on success or writes the error under the
     * panel on failure. pullIfFailed only adds the progress dialog and the success message; no
     * pull is made here.
     */
    private void initCipher(boolean pullIfFailed) {
        if (pullIfFailed) {
            showProgressDialog2(this, getResources().getString(R.string.main_tip_two), false, true);
        }
        CipherCache.reload();
        CipherCache.init(MainActivity.this, new CipherCache.LoadCallBack() {
            private void showLoadError(String msg) {
                getTvCipherErrorInfo(MainActivity.this).setText(getResources().getString(R.string.main_err_tip_two) + "\n" + msg);
            }

            private void showLoadSuccess() {
                loadCipherUi(MainActivity.this);
            }

            @Override
            public void failed(int code, String msg) {
                dismissProgressDialog(true);
                MainActivity.this.runOnUiThread(() -> showLoadError(msg));
            }

            @Override
            public void success() {
                dismissProgressDialog(true);
                if (pullIfFailed) {
                    showMessage(getResources().getString(R.string.main_successful_tip_three), true);
                }
                MainActivity.this.runOnUiThread(() -> showLoadSuccess());
            }
        });

    }

    /**
     * flag is a View visibility constant: 0 (VISIBLE) while connecting or after a failure, GONE
     * after success.
     */
    private void refreshConnectTag(int flag, String msg) {
        tvConnectState.setVisibility(flag);
        tvConnectState.setText(msg);
    }

    /**
     * Fills the list for the current folder. load6 shows the first cached page at once and returns
     * its size, and with none cached the network path starts. Otherwise a worker reads every
     * cached row and hands them to the UI thread. It then sets isEmpty and lastUID from those rows
     * and fetches a fresh folder handle.
     */
    private void setListData() {
        if (load6() == 0) {
            loadNetMessage();
        } else {
            setNotReadCount();
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                private void applyList(List sLocalMsgList) {
                    applyNewDataListItems(MainActivity.this, sLocalMsgList);
                    llLoadMore.setVisibility(View.GONE);
                    tvLoadMore.setText(getResources().getString(R.string.common_load_more));
                    pbLoadMore.setVisibility(View.GONE);
                }

                @Override
                public void run() {
                    List<LocalMsg> list = LocalDataHelper.getAllMsgs(currentFolder);
                    MainActivity.this.runOnUiThread(() -> applyList(list));
                    // lastUID is the UID of the last cached row, or -1 for an empty folder; the
                    // next Folder.load starts from it.
                    isEmpty = (list.size() == 0);
                    lastUID = isEmpty ? -1 : list.get(list.size() - 1).getUID();
                    setFolder(MainActivity.this, EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(currentFolder));
                }
            });
        }
    }

    /**
     * Shows the first cached page, sets isEmpty, lastUID and the folder handle from it and returns
     * its size. A null result leaves the list untouched and returns 0, while an empty page clears
     * the list first.
     */
    private int load6() {
        List<LocalMsg> list = LocalDataHelper.getFirstPageMsgs(currentFolder);

        if (list != null) {
            setNewDataListItem(list);

            isEmpty = (list.size() == 0);
            lastUID = isEmpty ? -1 : list.get(list.size() - 1).getUID();
            folder = EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(currentFolder);
            return list.size();
        }
        return 0;
    }

    /**
     * Replaces the whole adapter list with the converted rows and refreshes the unread label and
     * the folder counts.
     */
    private void setNewDataListItem(List<LocalMsg> localMsgList) {
        setNotReadCount();
        List<MsgItem> mList = EmailConverter.toMsgItems(localMsgList);

        adapter.setMsgList(mList);

    }

    /**
     * Sets isEmpty from mList, counting null and empty alike as empty, before replacing the
     * adapter list.
     */
    private void setNewDataListItem1(List<MsgItem> mList) {
        if (mList != null && mList.size() > 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        adapter.setMsgList(mList);

    }

    /**
     * Resizes and fades the filter bar as the list scrolls; four pixels of scroll change the bar
     * by one pixel. Example: with a 120 px bar and baselines 0 and 1.0, an offset of -240 gives
     * scroll -0.5, alpha 0.5 and a visible bar 60 px tall. An offset of -480 gives alpha 0, height
     * 0 and a hidden bar. Below alpha 0.4 the bar is hidden but keeps its computed height.
     */
    private void onScrollPosition(int offsetHeight) {
        float scroll = ((offsetHeight - scrollBase) / (float) 4) / (conditionMaxHeight);
        float alpha = Math.max(0, Math.min(alphaBase + scroll, 1.0f));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llShowCondition.getLayoutParams();

        params.height = (int) ((conditionMaxHeight * alpha) + 0.5f);
        llShowCondition.setLayoutParams(params);
        llShowCondition.setAlpha(alpha);

        boolean isVisible = alpha >= 0.4f;
        llShowCondition.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Starts the no-network banner check: the first run comes after 1 s and then one every 2 s,
     * each switched onto the UI thread.
     */
    private void setTimer() {
        networkTimer = new Timer();
        networkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getTvWithoutNetWork(MainActivity.this) != null) {
                                int showNetinfo = NetworkUtil.isConnected(MainActivity.this) ? View.GONE : View.VISIBLE;
                                getTvWithoutNetWork(MainActivity.this).setVisibility(showNetinfo);
                            }
                        } catch (Exception e) {
                            LogUtil.log(e);
                        }

                    }
                });
            }
        }, 1000, 2000);
    }

    /**
     * Refreshes the filter label for the current mailType, stops the tasks queued on
     * BaseActivity's executor and refreshes the account header. 50 ms later, it rebuilds the list
     * on the UI thread through that executor: the paged list for all mail, or the local query for
     * a filter.
     */
    private void onFolderChange()
    {
        if ("unread".equals(mailType))
            tvAllPop.setText(getResources().getString(R.string.main_unread_mail));
        else if ("star".equals(mailType))
            tvAllPop.setText(getResources().getString(R.string.main_star_mail));
        else if ("annex".equals(mailType))
            tvAllPop.setText(getResources().getString(R.string.main_email_contains_attachments));
        else if ("encrypt".equals(mailType))
            tvAllPop.setText(getResources().getString(R.string.main_encrypted_mail));
        else
            tvAllPop.setText(getResources().getString(R.string.main_all_mail));

        BaseActivity.obtainExecutor().shutdownNow();
        setAccount();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.obtainExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mailType.isEmpty())
                                    reloadListData(MainActivity.this);
                                else
                                    applyNewDataListItems(MainActivity.this, LocalDataHelper.getMsgsByType(currentFolder, mailType));
                                getFolderAdapter(MainActivity.this).notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }, 50);
    }


    /**
     * Shows the current account's address, mail name and AddressNameUtil's missCount text in the
     * drawer header; before the views are bound (tvAccount null) it does nothing.
     */
    private void setAccount() {
        EmailKit.Config emailConfig = EmailApplication.getConfig();

        if (emailConfig != null && tvAccount != null) {
            String account = emailConfig.getAccount();
            String mailName = emailConfig.getMailName();
            missCount = AddressNameUtil.getMissCount(account);

            tvAccount.setText(TextUtils.isEmpty(account) ? "" : account);
            tvNickname.setText(TextUtils.isEmpty(mailName) ? "" : mailName);
            tvAccountDetail.setText(missCount);
        }
    }


    /**
     * Redraws the unread label for the current folder and filter; folders where FolderUtils hides
     * unread counts always show 0.
     */
    private void setNotReadCount() {
        int localUnReadCount = LocalDataHelper.getUnreadCount(currentFolder, mailType);

        if (FolderUtils.isUnreadHidden(currentFolder)) {
            tvNotReadCount.setText("0" + getResources().getString(R.string.main_unread));
        } else {
            tvNotReadCount.setText(localUnReadCount + getResources().getString(R.string.main_unread));
        }
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores one server message as a LocalMsg row in currentFolder and returns it. It returns null
     * when msg is null, the row already exists, or the message belongs to an account other than
     * the current one. Being static synchronized, saves from different callbacks never interleave.
     * New rows also store their To, Cc and Bcc lists and add the sender to contacts. Callers
     * append only non-null results, so duplicates are not appended again.
     */
    private static synchronized LocalMsg saveLocalMessage(com.sd.quantum.email.kit.Message msg) {
        if (msg == null) {
            return null;
        }

        // A message counts as text-only when its text is loaded and it has no group key id.
        boolean isOnlyText = msg.isText_loaded() && TextUtils.isEmpty(msg.getGroupKeyId());

        String currAccount = EmailApplication.getConfig().getAccount();

        LocalMsg localMsg = EmailConverter.toLocalMsg(currentFolder, msg, "", isOnlyText);
        LocalMsg existingMsg = LitePal.where("uid= ? and folderName= ? and account = ?", String.valueOf(localMsg.getUID()), currentFolder, localMsg.getAccount()).findFirst(LocalMsg.class);
        // The account check drops messages that arrive for an account that is no longer current,
        // such as a late page after an account switch.
        if (existingMsg == null && currAccount.equals(localMsg.getAccount())) {
            localMsg.save();
            LitePal.saveAll(localMsg.getToList());
            LitePal.saveAll(localMsg.getCcList());
            LitePal.saveAll(localMsg.getBcList());


            ContactUtil.checkAndSave(localMsg.getSenderAddress(), localMsg.getSenderNickname());
            return localMsg;
        }
        return null;
    }

    /**
     * The static helpers from here on take the activity explicitly and only read or write its
     * fields or call its private methods; they keep no state of their own.
     */
    public static String getMailType(MainActivity mainActivity) {
        return mainActivity.mailType;
    }

    public static void toggleMoveDialog(MainActivity mainActivity) {
        mainActivity.showHideMove();
    }

    public static String getMandatory(MainActivity mainActivity) {
        return mainActivity.mandatory;
    }

    public static void openProgressDialog(MainActivity mainActivity) {
        mainActivity.showProgressDialog();
    }

    public static BottomSheetDialog getMarkDialog(MainActivity mainActivity) {
        return mainActivity.markDialog;
    }

    public static void showVersionUpdateDialog(MainActivity mainActivity, String info, String url) {
        mainActivity.showVersionUpdate(info, url);
    }

    public static BottomSheetDialog getMoveDialog(MainActivity mainActivity) {
        return mainActivity.moveDialog;
    }

    public static void triggerSyncFolder(MainActivity mainActivity) {
        mainActivity.syncFolder();
    }

    public static TextView getMsgBox(MainActivity mainActivity) {
        return mainActivity.msgBox;
    }

    public static void refreshCipherButton(MainActivity mainActivity, boolean isSuc, String msg) {
        mainActivity.updateCipherBtnState(isSuc, msg);
    }

    public static ListView getMsgListView(MainActivity mainActivity) {
        return mainActivity.msgListView;
    }

    public static void handleVpnStatus(MainActivity mainActivity, int code, String msg) {
        mainActivity.vpnStatusJudge(code, msg);
    }

    public static String getMsgRefreshCipher(MainActivity mainActivity) {
        return mainActivity.msgRefreshCipher;
    }

    /**
     * The only helper that needs no activity: it returns the static main-looper handler.
     */
    public static Handler getMainHandler() {
        return mHandler;
    }

    public static ProgressBar getPbLoadMore(MainActivity mainActivity) {
        return mainActivity.pbLoadMore;
    }

    public static LocalMsg saveMessageLocally(com.sd.quantum.email.kit.Message msg) {
        return saveLocalMessage(msg);
    }

    public static Handler getProgressHandler(MainActivity mainActivity) {
        return mainActivity.progressHandler;
    }

    public static MaterialRefreshLayout getRefreshLayout(MainActivity mainActivity) {
        return mainActivity.refreshLayout;
    }

    public static String getTag(MainActivity mainActivity) {
        return mainActivity.tag;
    }

    public static TextView getTvAllPop(MainActivity mainActivity) {
        return mainActivity.tvAllPop;
    }

    public static TextView getTvCipherErrorInfo(MainActivity mainActivity) {
        return mainActivity.tvCipherErrorInfo;
    }

    public static TextView getTvConnectState(MainActivity activity) {
        return activity.tvConnectState;
    }

    public static TextView getTvLoadMore(MainActivity mainActivity) {
        return mainActivity.tvLoadMore;
    }

    public static TextView getTvSelectAll(MainActivity mainActivity) {
        return mainActivity.tvSelectAll;
    }

    public static TextView getTvSelectMailCount(MainActivity mainActivity) {
        return mainActivity.tvSelectMailCount;
    }

    public static TextView getTvWithoutNetWork(MainActivity mainActivity) {
        return mainActivity.tvWithoutNetWork;
    }

    public static void setConnected(MainActivity mainActivity, boolean isOk) {
        mainActivity.connected = isOk;
    }

    public static void setEmailAutheCode(MainActivity mainActivity, int code) {
        mainActivity.emailAutheCode = code;
    }

    public static void setFolder(MainActivity mainActivity, Folder folder) {
        mainActivity.folder = folder;
    }

    public static void setIsEmpty(MainActivity mainActivity, boolean isEmpty) {
        mainActivity.isEmpty = isEmpty;
    }

    public static void setLastUID(MainActivity mainActivity, long Uid) {
        mainActivity.lastUID = Uid;
    }

    public static void setLoadTaskId(MainActivity mainActivity, int taskId) {
        mainActivity.loadTaskId = taskId;
    }

    public static void setMailType(MainActivity mainActivity, String mailType) {
        mainActivity.mailType = mailType;
    }

    public static void setMandatory(MainActivity mainActivity, String m) {
        mainActivity.mandatory = m;
    }

    public static void setMsgRefreshCipher(MainActivity mainActivity, String msg) {
        mainActivity.msgRefreshCipher = msg;
    }

    public static void setRefreshing(MainActivity mainActivity, boolean isRefreshing) {
        mainActivity.refreshing = isRefreshing;
    }

    public static void setSelectAll(MainActivity mainActivity, boolean isSelectAll) {
        mainActivity.selectAll = isSelectAll;
    }

    public static void addDataItem(MainActivity mainActivity, List localMsgList) {
        mainActivity.addDataListItem(localMsgList);
    }

    public static void switchAccount(MainActivity mainActivity, EmailKit.Config config) {
        mainActivity.authAccount(config);
    }

    public static void runBatchDelete(MainActivity mainActivity, boolean isForce) {
        mainActivity.batchDelete(isForce);
    }

    public static void runBatchMove(MainActivity mainActivity, String folder) {
        mainActivity.batchMove(folder);
    }

    public static void runBatchRead(MainActivity mainActivity, boolean isRead) {
        mainActivity.batchRead(isRead);
    }

    public static void runBatchStar(MainActivity mainActivity, boolean isStar) {
        mainActivity.batchStar(isStar);
    }

    public static void switchFolder(MainActivity mainActivity, String folderName) {
        mainActivity.changeFolderName(folderName);
    }

    public static AccountListAdapter getAccountAdapter(MainActivity mainActivity) {
        return mainActivity.accountAdapter;
    }

    public static void clearConditionStates(MainActivity mainActivity) {
        mainActivity.clearCondition();
    }

    public static MsgAdapter getAdapter2(MainActivity mainActivity) {
        return mainActivity.adapter;
    }

    public static void setBackgroundAlpha(MainActivity mainActivity, Float bgAlpha) {
        mainActivity.darkenBackgroud(bgAlpha);
    }

    public static String getConnectTag(MainActivity mainActivity) {
        return mainActivity.connectTag;
    }

    public static void startCipherInit(MainActivity mainActivity, boolean pullIfFailed) {
        mainActivity.initCipher(pullIfFailed);
    }

    public static NestedListView getDefaultFolderListView(MainActivity mainActivity) {
        return mainActivity.defaultFolderListView;
    }

    public static void loadCipherUi(MainActivity mainActivity) {
        mainActivity.loadCipherUI();
    }

    public static BottomSheetDialog getDeleteDialog(MainActivity mainActivity) {
        return mainActivity.deleteDialog;
    }

    public static void reloadFolders(MainActivity mainActivity) {
        mainActivity.loadFolder();
    }

    public static DrawerLayout getDrawerLayout(MainActivity mainActivity) {
        return mainActivity.drawerLayout;
    }

    public static void loadNetworkMessages(MainActivity mainActivity) {
        mainActivity.loadNetMessage();
    }

    public static EditText getEtBottomMailPassword(MainActivity mainActivity) {
        return mainActivity.et_bottom_mail_password;
    }

    public static void updateScrollPosition(MainActivity mainActivity, int offsetHeight) {
        mainActivity.onScrollPosition(offsetHeight);
    }

    public static Folder getFolder2(MainActivity mainActivity) {
        return mainActivity.folder;
    }

    public static void startPullCipher(MainActivity mainActivity, boolean canClick) {
        mainActivity.pullCipher(canClick);
    }

    public static FolderListAdapter getFolderAdapter(MainActivity mainActivity) {
        return mainActivity.folderAdapter;
    }

    public static void realTimePullCipher(MainActivity mainActivity) {
        mainActivity.realTimePullCipher();
    }

    public static boolean isListEmpty(MainActivity mainActivity) {
        return mainActivity.isEmpty;
    }

    public static void setConnectTagState(MainActivity mainActivity, int flag, String msg) {
        mainActivity.refreshConnectTag(flag, msg);
    }

    public static ImageView getIvPopIndicator(MainActivity mainActivity) {
        return mainActivity.ivPopIndicator;
    }

    public static void refreshMessages(MainActivity mainActivity) {
        mainActivity.refreshData();
    }

    public static long getLastUID(MainActivity mainActivity) {
        return mainActivity.lastUID;
    }

    public static void confirmMailPassword(MainActivity activity, BottomSheetDialog bottomSheetDialog) {
        activity.saveMailPassword(bottomSheetDialog);
    }

    public static LinearLayout getLlLoadMore(MainActivity mainActivity) {
        return mainActivity.llLoadMore;
    }

    public static void reloadListData(MainActivity mainActivity) {
        mainActivity.setListData();
    }

    public static LinearLayout getLlShowCondition(MainActivity mainActivity) {
        return mainActivity.llShowCondition;
    }

    public static void applyNewDataListItems(MainActivity mainActivity, List localMsgList) {
        mainActivity.setNewDataListItem(localMsgList);
    }

    public static int getLoadTaskId(MainActivity mainActivity) {
        return mainActivity.loadTaskId;
    }

    public static void toggleDeleteDialog(MainActivity mainActivity) {
        mainActivity.showHideDelete();
    }

    public static LocalConfig getLocalConfig(MainActivity mainActivity) {
        return mainActivity.localConfig;
    }

    public static void toggleMarkDialog(MainActivity mainActivity) {
        mainActivity.showHideMark();
    }
}
