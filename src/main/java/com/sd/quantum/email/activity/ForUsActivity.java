/*
 * Runs an about screen with links to the agreement pages, an in-app version check with APK
 * download and install, and a hidden switch between stable and beta app modes. A version request
 * answers on versionHandler, which builds the update text and opens the update dialog unless the
 * reply marks the update as not mandatory. The download button saves the APK into the app's
 * download folder, and progressHandler drives a progress dialog from the download callbacks. The
 * mandatory field is shared state: it is set from the latest reply and decides whether cancelling
 * or a failed download exits the app.
 */
package com.sd.quantum.email.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.quantum.email.ActivityStack;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.HttpClientUtil;
import com.sd.quantum.email.utils.OKHttpDownloadUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.version.RequestVersion;
import com.sd.quantum.email.widget.CipherProgress;
import com.sd.quantum.email.widget.Switch;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ApkInstallUtil;
import unnamed.LanguageUtil;
import unnamed.ToastUtil2;
import unnamed.TipPopupUtil;
import unnamed.ScreenUtil2;

public class ForUsActivity extends BaseActivity {
    public static Logger logger = LoggerFactory.getLogger(WatchActivity.class);
    /**
     * Counts taps on the app icon, but only while the app is in stable mode; it goes back to zero
     * only when it reaches seven.
     */
    private int multipleClick = 0;
    private ImageView iv_app;
    private Switch sw_open_beta;
    private LinearLayout ll_show_mode, checkVersion;
    public AlertDialog progressDialog, versionUpdateDialog;
    public TextView progressText;
    public CipherProgress progressBar;
    /**
     * Mandatory flag from the last version reply, "0" until a reply arrives; progressHandler and
     * the cancel button compare it with "1" to decide whether to leave the app.
     */
    private String mandatory = "0";
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_us_back:
                    onBackPressed();
                    break;
                case R.id.ll_check_version:
                    // The request is sent first and the checking dialog shown after it;
                    // versionHandler closes that dialog on every message it handles, whatever the
                    // code.
                    HttpClientUtil.requestAppVersion(versionHandler, LanguageUtil.getVersionName(ForUsActivity.this));
                    showProgressDialog2(ForUsActivity.this, getResources().getString(R.string.setting_checking_version), true, false);
                    break;
                case R.id.ll_info_protect:
                    startActivity(new Intent(ForUsActivity.this, PersonInfoProtectActivity.class));
                    break;
                case R.id.ll_user_agreement:
                    startActivity(new Intent(ForUsActivity.this, UserServiceAgreementActivity.class));
                    break;
                case R.id.iv_app:
                    changeMode();
                    break;
            }
        }
    };
    public Switch.CheckedChangeListener betaSwitchListener = new Switch.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(Switch view, boolean isOpen) {
            if (view.getId() == R.id.sw_open_beta) {
                switchClick(isOpen);
            }

        }
    };
    /**
     * Receives messages posted by the download callbacks: what 100 carries the percentage in arg1,
     * 101 means the download failed or the signature check rejected the file, and 102 means the
     * file passed and install is starting. Because it runs on the main looper, the callbacks can
     * update views through it from any thread.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // These views exist only once showProgressDialog has run, so progress that
                    // arrives before then is dropped.
                    if (progressBar != null && progressText != null) {
                        progressBar.setProgress(msg.arg1);
                        progressText.setText(msg.arg1 + "");
                    }

                    break;
                case 101:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showMessage(getResources().getString(R.string.common_download_failed), false);
                    // When the flag is "1", a failed download exits the app instead of returning
                    // to it.
                    if ("1".equals(mandatory)) {
                        exitApp();
                    }
                    break;
                case 102:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if ("1".equals(mandatory)) {
                        // For a mandatory update, every activity in ActivityStack is finished once
                        // the file has passed the signature check.
                        ActivityStack.getInstance().finishAllActivity();
                    }
                    break;
            }
        }
    };
    /**
     * Handles the reply to requestAppVersion: what 500 carries a map whose info text is toasted,
     * and what 200 carries a map whose data entry is a RequestVersion. Any other code only closes
     * the checking dialog.
     */
    private Handler versionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog(false);
            switch (msg.what) {
                case 500:
                    Map map = (Map) msg.obj;
                    String info = (String) map.get("info");
                    Toast.makeText(ForUsActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Map data = (Map) msg.obj;

                    try {
                        RequestVersion version = (RequestVersion) data.get("data");

                        // An empty version or URL is read as being up to date, so only the
                        // latest-version tip is shown, anchored to the check-version row.
                        if (TextUtils.isEmpty(version.getVersion()) || TextUtils.isEmpty(version.getUrl())) {
                            TipPopupUtil.show(ForUsActivity.this, checkVersion, getResources().getString(R.string.setting_latest_version), 2000);

                        } else {
                            String viewTips = getResources().getString(R.string.setting_version_number) + version.getVersion() + "\n" +
                                    getResources().getString(R.string.setting_version_name) + version.getName() + "\n" +
                                    getResources().getString(R.string.setting_update_time) + version.getPubdata() + "\n" +
                                    getResources().getString(R.string.setting_update_information) + version.getNotes();
                            String url = version.getUrl();
                            // Stored before the dialog opens, so the cancel button and
                            // progressHandler act on this reply's flag.
                            mandatory = version.getMandatory();
                            //"0" 为不强制升级  “1”为强制升级
                            if (!"0".equals(mandatory)) {
                                showVersionUpdate(viewTips, url);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while reading the reply, such as a missing data entry or a
                        // null version, is printed here and otherwise ignored.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * In stable mode, the seventh tap stores beta mode, sets previous-stable to "0", shows the
     * beta tip, reveals the mode row and checks the switch. In any other mode each tap only shows
     * a second tip and the counter is left alone. If setChecked reports to betaSwitchListener,
     * switchClick ignores a true value.
     */
    private void changeMode() {
        if ("stable".equals(SharePreferenceUtil.getCurrentAppMode(this))) {
            multipleClick++;
            if (multipleClick == 7) {
                SharePreferenceUtil.setCurrentAppMode(this, "beta");
                SharePreferenceUtil.setPreviousVersionStable(this, "0");
                ToastUtil2.show(ForUsActivity.this, getResources().getString(R.string.setting_beta_check_version_tip));
                ll_show_mode.setVisibility(View.VISIBLE);
                sw_open_beta.setChecked(true);
                multipleClick = 0;
            }
        } else {
            ToastUtil2.show(ForUsActivity.this, getResources().getString(R.string.setting_beta_check_version_tip_two));
        }
    }

    private void showProgressDialog() {
        // A new dialog is built only when none is showing, so a second download reuses the visible
        // dialog and its views.
        if (progressDialog == null || (!progressDialog.isShowing())) {
            LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.version_download_dialog, null);

            progressDialog = new AlertDialog.Builder(this)
                    .create();
            progressDialog.setView(ll);
            Window window = progressDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            WindowManager.LayoutParams lp = window.getAttributes();
            // The height is three quarters of the screen height and y shifts the window by a
            // ninth, using integer division; on a 1920-pixel screen that gives 3 * 480 = 1440 and
            // 213.
            lp.height = 3 * (ScreenUtil2.getScreenHeight(ForUsActivity.this) / 4);

            lp.y = ScreenUtil2.getScreenHeight(ForUsActivity.this) / 9;
            window.setAttributes(lp);


            // Looked up only after show(), since an AlertDialog installs its content views when it
            // is shown; progressHandler reads these two fields.
            progressText = progressDialog.findViewById(R.id.tv_download_progress);
            progressBar = progressDialog.findViewById(R.id.cp_download_progress);
        }
    }



    /**
     * Shows the update text with two buttons. Cancel exits the app for a mandatory update and
     * otherwise closes the dialog; download fetches url + "/email.apk".
     */
    private void showVersionUpdate(String info, final String url) {
        LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.version_update_dialog, null);
        versionUpdateDialog = new AlertDialog.Builder(this)
                .create();
        versionUpdateDialog.setView(ll);
        Window window = versionUpdateDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        versionUpdateDialog.setCanceledOnTouchOutside(false);
        versionUpdateDialog.show();
        TextView firstNewVersionInfo = (TextView) window.findViewById(R.id.first_new_version_info);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = 3 * (ScreenUtil2.getScreenHeight(ForUsActivity.this) / 4);
        lp.y = ScreenUtil2.getScreenHeight(ForUsActivity.this) / 9;
        window.setAttributes(lp);

        firstNewVersionInfo.setText(info);

        versionUpdateDialog.findViewById(R.id.first_new_version_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(mandatory)) {
                    exitApp();
                } else {
                    versionUpdateDialog.dismiss();
                }
            }
        });
        //下载 APK
        versionUpdateDialog.findViewById(R.id.first_new_version_donwload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
                // The file is named email.apk and placed in the app-specific external downloads
                // folder.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "email.apk");
                showProgressDialog();
                logger.info("app 版本升级 url=============" + url + "/email.apk");
                OKHttpDownloadUtil.getInstance().download(ForUsActivity.this, url + "/email.apk", file, new OKHttpDownloadUtil.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // The APK is installed only if it has the same package name and signing
                        // certificates as the running app; otherwise the file is deleted and the
                        // failure path runs.
                        if (!hasMatchingSignature(file)) {
                            logger.info("app 版本升级 失败：apk signature mismatch");
                            file.delete();
                            Message.obtain(progressHandler, 101).sendToTarget();
                            return;
                        }
                        Message.obtain(progressHandler, 102).sendToTarget();
                        ApkInstallUtil.install(ForUsActivity.this, file);
                    }

                    @Override
                    public void onFailure(String resultCode, String message) {
                        Message.obtain(progressHandler, 101).sendToTarget();
                        logger.info("app 版本升级 失败：" + message);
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
     * Reads the signatures of the archive and of the installed package. It returns false when the
     * archive can't be parsed, when either side has no signatures, when the package names differ,
     * or when the installed package isn't found. The two arrays are compared as sets, so their
     * order and any duplicates don't matter.
     */
    private boolean hasMatchingSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only unchecking acts: it stores stable mode, sets previous-beta to "0" and hides the mode
     * row. Checking is done through changeMode.
     */
    private void switchClick(boolean isOpen) {
        if (!isOpen) {
            //不勾选
            SharePreferenceUtil.setCurrentAppMode(ForUsActivity.this, "stable");
            SharePreferenceUtil.setPreviousVersionBeta(ForUsActivity.this, "0");
            ll_show_mode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_for_us);
        findViewById(R.id.iv_us_back).setOnClickListener(clickListener);
        findViewById(R.id.ll_user_agreement).setOnClickListener(clickListener);
        findViewById(R.id.ll_info_protect).setOnClickListener(clickListener);
        // Kept as a field so the latest-version tip in versionHandler can be anchored to this row.
        checkVersion = findViewById(R.id.ll_check_version);
        checkVersion.setOnClickListener(clickListener);
        iv_app = findViewById(R.id.iv_app);
        sw_open_beta = findViewById(R.id.sw_open_beta);
        ll_show_mode = findViewById(R.id.ll_show_mode);
        iv_app.setOnClickListener(clickListener);
        sw_open_beta.setOnCheckedChangeListener(betaSwitchListener);
        TextView viewTitle = findViewById(R.id.tv_for_us_title);

    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        TextView productVersion = findViewById(R.id.tv_product_version);
        productVersion.setText("Version" + LanguageUtil.getVersionName(ForUsActivity.this));

        // The mode row is shown only outside stable mode, and in that case the switch starts
        // checked.
        String mode = SharePreferenceUtil.getCurrentAppMode(ForUsActivity.this);
        if ("stable".equals(mode)) {
            ll_show_mode.setVisibility(View.GONE);
        } else {
            ll_show_mode.setVisibility(View.VISIBLE);
            sw_open_beta.setChecked(true);
        }
    }
}
