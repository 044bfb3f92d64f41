/*
 * Adds a mail account. The activity collects an address and a password (or an OAuth token for
 * Outlook addresses), plus optional custom SMTP/IMAP settings. It checks the address with a login
 * service, authenticates against the mail server and saves the account locally. Control runs
 * checkEmail → verify → AuthCallbackHolder → addEmail → EmailKit.auth → AuthResultCallback →
 * optional CipherCache platform auth → applyMailData. For two domain suffixes a VPN is brought up
 * first; initVpn's status callback, onActivityResult and the @Subscribe handler onVpnStatusEvent
 * resume that chain, and the static VpnSdkImp.vpnStatus records how far it got.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.sd.quantum.email.ActivityStack;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.MainActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Converter;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.model.TextItem;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.Switch;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AccountSync;
import unnamed.AddressNameUtil;
import unnamed.AutoCompleteAdapter;
import unnamed.EditTextUtil;
import unnamed.ErrorMessageUtil;
import unnamed.LanguageUtil;
import unnamed.NetworkUtil;
import unnamed.OutlookAuth;
import unnamed.ResourceUtil;
import unnamed.ScreenUtil;
import unnamed.ScreenUtil2;
import unnamed.SimpleTextWatcher;
import unnamed.ToastUtil;
import unnamed.UuidUtil;

public class AddCountActivity extends BaseActivity {

  /**
   * Request code passed to startActivityForResult for the system VPN consent screen;
   * onActivityResult compares against it before starting the VPN service.
   */
  private static final int VPN_REQUEST_CODE = 10000;
  private static final String TAG = "AddCountActivity";

  private TextView tvCustomConfig;

  // 输入的邮箱账号
  private AppCompatAutoCompleteTextView etAccount;
  // 输入的邮箱密码
  private EditText etPassword;

  private ImageView ivPasswordShow;

  private ImageView ivPasswordHide;

  private TextView tvAccountTips;

  private TextView tvPasswordTips;

  // 点击获取授权码跳转
  private TextView tvAuthCode;

  // 账号
  private RelativeLayout rlAccount;

  // 密码
  private RelativeLayout rlPassword;

  // 配置修改弹窗
  private BottomSheetDialog configDialog;

  private BottomSheetDialog configPreDialog;

  private EditText etSmtpHost;

  private EditText etSmtpPort;

  private EditText etImapHost;

  private EditText etImapPort;
  // 返回键
  private ImageView ivAddMailBack;
  // 配置是否使用SSL
  private Switch swSmtpSsl;

  private Switch swImapSsl;

  private TextView tvShowIMAP;

  private TextView tvShowSMTP;

  private LinearLayout llIMAPContainer;

  private LinearLayout llSMTPContainer;
  private TextView login;
  /**
   * The adapter, list view and popup are created together on the first showPop call and reused
   * afterwards; popupWindow stays null until then, which is why the text watcher null-checks it.
   */
  private AutoCompleteAdapter autoCompleteAdapter;
  private ListView lvPopAccount;
  private PopupWindow popupWindow;
  // 添加页面类型
  private int activityType;
  // 自定义服务器配置
  private MaterialCheckBox cbConfig;
  private String tag = "VPN_SDK";
  /**
   * Fetched from VpnSdkFactory in checkEmail, and only on the VPN branch, so it stays null for
   * every other address.
   */
  private VpnSdk vpnSdk;
  /**
   * Per-account folder handed to the VPN SDK as its config path; it is set by creatFile, so
   * creatFile has to run before initVpn reads it on the worker thread.
   */
  private String path = "";
  /**
   * Root of the SDK's log, key and config folders under external storage. It is also passed to
   * AssetCopier on a permission result, where it is still empty if creatFile has not run yet.
   */
  private String basePath = "";
  /**
   * JSON tunnel settings read from the SDK when it reports readiness. They are kept here so
   * startVpnService can still pass them after the consent screen returns through onActivityResult.
   */
  private String tunConfig;
  /**
   * Updated by the account text watcher on every edit; checkEmail reads it to choose OAuth sign-in
   * instead of password login.
   */
  private boolean isOutLook = false;
  private Logger logger = LoggerFactory.getLogger(AddCountActivity.class);
  private String activityTag;

  /**
   * Builds the screen: binds views, builds both bottom-sheet dialogs, then wires listeners. The
   * dialogs must exist before any click arrives, because clickListener opens them and
   * createCustomConfig and addEmail read their fields.
   */
  @Override
  public void onIdlePrepare() {
    super.onIdlePrepare();
    setContentView(R.layout.activity_add_count);
    login = findViewById(R.id.login);
    etAccount = findViewById(R.id.et_account);
    etPassword = findViewById(R.id.et_password);
    rlAccount = findViewById(R.id.rl_account);
    rlPassword = findViewById(R.id.rl_password);
    tvCustomConfig = findViewById(R.id.tv_custom_config);
    ivPasswordShow = findViewById(R.id.iv_password_show);
    ivPasswordHide = findViewById(R.id.iv_password_hide);
    tvAccountTips = findViewById(R.id.tv_account_tips);
    tvPasswordTips = findViewById(R.id.tv_password_tips);
    tvAuthCode = findViewById(R.id.tv_auth_code);
    ivAddMailBack = findViewById(R.id.iv_add_mail_back);
    activityTag = getIntent().getStringExtra("activityTag");
    initDialog();
    initPreDialog();
    tvCustomConfig.setOnClickListener(clickListener);
    login.setOnClickListener(clickListener);
    ivPasswordShow.setOnClickListener(clickListener);
    ivPasswordHide.setOnClickListener(clickListener);
    tvAuthCode.setOnClickListener(clickListener);
    ivAddMailBack.setOnClickListener(clickListener);

    etAccount.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // Swaps the row background between the checked and plain drawables; gaining focus also
          // clears any earlier error text under the field.
          int bg = hasFocus
              ? R.drawable.text_bg_c_10_grey_checked
              : R.drawable.text_bg_c_10_grey;
          rlAccount.setBackground(getResources().getDrawable(bg, getTheme()));
          if (hasFocus) {
            tvAccountTips.setText("");
          }
        }
      }
    );
    etAccount.addTextChangedListener(
        new SimpleTextWatcher() {
          @Override
          public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String newStr = s.toString().trim();
            if (newStr.endsWith("@outlook.com")) {
              rlPassword.setVisibility(View.GONE);
              isOutLook = true;
            } else {
              isOutLook = false;
              rlPassword.setVisibility(View.VISIBLE);
            }
            // Suggestions start at four characters: "abc" only dismisses an open popup, while
            // "abcd" goes to showPop and fillAutoCompleteList.
            if (newStr.length() > 3) {
              showPop(newStr);
            } else {
              if (etAccount.hasFocus() && popupWindow != null) {
                popupWindow.dismiss();
              }
            }
          }
        }
    );
    SpannableString ss = new SpannableString(
        getResources().getString(R.string.enter_password_authorization_code)
    );
    // The hint is wrapped in a 20dp AbsoluteSizeSpan (dip flag true), so its size is fixed apart
    // from the field's text size. It is then copied into an immutable SpannedString before
    // setHint.
    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
    ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannedString spannedString = new SpannedString(ss);
    etPassword.setHint(spannedString);
    etPassword.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          int bg = hasFocus
            ? R.drawable.text_bg_c_10_grey_checked
            : R.drawable.text_bg_c_10_grey;
          rlPassword.setBackground(getResources().getDrawable(bg, getTheme()));
          if (hasFocus) {
            tvPasswordTips.setText("");
          }
        }
      }
    );
    // 获取焦点
    etAccount.requestFocus();
    // Defaults to 0 when the extra is missing; AuthResultCallback skips platform cipher auth only
    // when this is 1.
    activityType = getIntent().getIntExtra("activityType", 0);
  }

  @Override
  public void onIdleFinish() {
    super.onIdleFinish();
  }

  /**
   * Builds the notice sheet shown before the custom server settings. Four bold text items,
   * alternating red and black, are rendered into one TextView by EditTextUtil; its "next" button
   * closes this sheet and opens configDialog.
   */
  private void initPreDialog() {
    configPreDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
    LinearLayout llDialog = (LinearLayout) LayoutInflater
        .from(this)
        .inflate(R.layout.bottom_account_pre_dialog, null);
    TextView tvExplain = llDialog.findViewById(R.id.tv_pre_config_explain);
    TextItem extraOptions = new TextItem(
      getResources().getString(R.string.pre_config_tips_1_red_bold),
      Typeface.BOLD,
      Color.RED
    );
    TextItem extraOptions2 = new TextItem(
      getResources().getString(R.string.pre_config_tips_2_bold),
      Typeface.BOLD,
      Color.BLACK
    );
    TextItem extraOptions3 = new TextItem(
      getResources().getString(R.string.pre_config_tips_3_red_bold),
      Typeface.BOLD,
      Color.RED
    );
    TextItem extraOptions4 = new TextItem(
      getResources().getString(R.string.pre_config_tips_4_bold),
      Typeface.BOLD,
      Color.BLACK
    );
    List<TextItem> loaders = new ArrayList<>();
    loaders.add(extraOptions);
    loaders.add(extraOptions2);
    loaders.add(extraOptions3);
    loaders.add(extraOptions4);

    EditTextUtil.setTextItems(loaders, tvExplain);
    llDialog.findViewById(R.id.tv_pre_config_cancel).setOnClickListener(clickListener);
    llDialog.findViewById(R.id.tv_pre_config_next).setOnClickListener(clickListener);
    configPreDialog.setContentView(llDialog);
  }

  /**
   * Builds the custom SMTP/IMAP sheet and keeps references to its inputs. createCustomConfig reads
   * them later, and cbConfig decides in addEmail whether they are used at all; closing the sheet
   * keeps whatever was typed.
   */
  private void initDialog() {
    configDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
    LinearLayout llDialog = (LinearLayout) LayoutInflater
        .from(this)
        .inflate(R.layout.bottom_account_config_dialog, null);
    etSmtpHost = llDialog.findViewById(R.id.et_smtp_host);
    etSmtpPort = llDialog.findViewById(R.id.et_smtp_port);
    etImapHost = llDialog.findViewById(R.id.et_imap_host);
    etImapPort = llDialog.findViewById(R.id.et_imap_port);
    swSmtpSsl = llDialog.findViewById(R.id.sw_smtp_ssl);
    swImapSsl = llDialog.findViewById(R.id.sw_imap_ssl);
    tvShowIMAP = llDialog.findViewById(R.id.tv_show_imap);
    tvShowSMTP = llDialog.findViewById(R.id.tv_show_smtp);
    llIMAPContainer = llDialog.findViewById(R.id.ll_imap_container);
    llSMTPContainer = llDialog.findViewById(R.id.ll_smtp_container);
    tvShowIMAP.setOnClickListener(clickListener);
    tvShowSMTP.setOnClickListener(clickListener);
    llDialog.findViewById(R.id.tv_config_cancel).setOnClickListener(clickListener);
    llDialog.findViewById(R.id.tv_config_confirm).setOnClickListener(clickListener);
    cbConfig = llDialog.findViewById(R.id.cb_custom_config);
    configDialog.setContentView(llDialog);
  }

  /**
   * Two-tab switch: true shows the SMTP fields and paints the SMTP tab white, false does the same
   * for IMAP. The other container is set to GONE, so only one group takes layout space.
   */
  private void showContent(boolean smtp) {
    if (smtp) {
      tvShowSMTP.setBackgroundColor(Color.WHITE);
      tvShowIMAP.setBackgroundColor(Color.TRANSPARENT);
      llSMTPContainer.setVisibility(View.VISIBLE);
      llIMAPContainer.setVisibility(View.GONE);
    } else {
      tvShowSMTP.setBackgroundColor(Color.TRANSPARENT);
      tvShowIMAP.setBackgroundColor(Color.WHITE);
      llSMTPContainer.setVisibility(View.GONE);
      llIMAPContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns null when any of the four fields is blank after trimming, when a port is not an
   * integer, or when a port is 0. Example: SMTP port "465" and IMAP port "abc" → the second
   * parseInt throws → null. addEmail turns null into the bound_tip_four message.
   */
  private EmailKit.Config createCustomConfig() {
    String smtpHost = etSmtpHost.getText().toString().trim();
    String imapHost = etImapHost.getText().toString().trim();
    String smtpPort = etSmtpPort.getText().toString().trim();
    String imapPort = etImapPort.getText().toString().trim();
    if (
      TextUtils.isEmpty(smtpHost)
      || TextUtils.isEmpty(imapHost)
      || TextUtils.isEmpty(smtpPort)
      || TextUtils.isEmpty(imapPort)
    ) {
      return null;
    }
    int smtpPortInt;
    int imapPortInt;
    try {
      smtpPortInt = Integer.parseInt(smtpPort);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return null;
    }
    try {
      imapPortInt = Integer.parseInt(imapPort);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return null;
    }
    if (imapPortInt == 0 || smtpPortInt == 0) {
      return null;
    }
    return new EmailKit.Config()
        .setSMTP(smtpHost, smtpPortInt, swSmtpSsl.isChecked())
        .setIMAP(imapHost, imapPortInt, swImapSsl.isChecked());
  }

  /**
   * Creates the popup on the first call only. Each call then computes suggestions on the executor
   * from obtainExecutor and posts the outcome back: an empty list dismisses the popup, a non-empty
   * one refreshes the adapter and shows it under the account row.
   */
  private void showPop(final String key) {
    View conentView;
    if (popupWindow == null) {
      conentView = LayoutInflater.from(this).inflate(R.layout.pop_account_list, null);
      lvPopAccount = (ListView) conentView.findViewById(R.id.pop_lv_account);
      final List list = new ArrayList<>();
      autoCompleteAdapter = new AutoCompleteAdapter(this, list);
      lvPopAccount.setAdapter(autoCompleteAdapter);
      lvPopAccount.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cursor is moved to the end of the picked address, and the popup is dismissed 100
            // ms later through a Handler on the current (main) thread.
            String item = (String) autoCompleteAdapter.getItem(position);
            etAccount.setText(item);
            etAccount.setSelection(item.length());
            new Handler()
              .postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (popupWindow != null) {
                        popupWindow.dismiss();
                      }
                    }
                  },
                  100
              );
          }
        }
      );
      // The popup is the screen width minus 60dp wide and a fixed 180dp tall, matching the account
      // row it drops from.
      int width = ScreenUtil.getScreenWidth(AddCountActivity.this) - ScreenUtil2.dp2px(this, 60);
      popupWindow =
          new PopupWindow(
              conentView,
              width,
              ScreenUtil2.dp2px(AddCountActivity.this, 180)
          );
      // Touches outside the popup dismiss it, so the list does not block the rest of the form.
      popupWindow.setOutsideTouchable(true);
    }

    obtainExecutor()
      .execute(
        new Runnable() {
          @Override
          public void run() {
            // Runs off the UI thread; the adapter and popup are touched only inside the
            // runOnUiThread blocks, because views must be updated on the main thread.
            final List list = fillAutoCompleteList(key);
            if (list == null || list.size() == 0) {
              runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    popupWindow.dismiss();
                  }
                }
              );
            } else {
              runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    autoCompleteAdapter.setData(list);
                    popupWindow.showAsDropDown(rlAccount);
                  }
                }
              );
            }
          }
        }
      );
  }

  /**
   * A single dispatcher, keyed by view id, for the clickable views on the screen and in both
   * bottom sheets. The custom-config path is tv_custom_config → pre-dialog → tv_pre_config_next →
   * config dialog. Confirm and cancel both just close the config sheet; the settings only take
   * effect through cbConfig when addEmail runs.
   */
  public TextView.OnClickListener clickListener = new TextView.OnClickListener() {
    @Override
    public void onClick(View v) {
      int viewId = v.getId();
      switch (viewId) {
        case R.id.tv_show_imap:
          showContent(false);
          break;
        case R.id.tv_show_smtp:
          showContent(true);
          break;
        case R.id.tv_config_confirm:
          if (configDialog != null) {
            configDialog.dismiss();
          }

          break;

        case R.id.login:
          checkEmail();

          break;
        // iv_password_hide reveals the password, because showHidePassword(true) switches to plain
        // text; iv_password_show masks it again.
        case R.id.iv_password_hide:
          showHidePassword(true);

          break;
        case R.id.iv_password_show:
          showHidePassword(false);
          break;
        case R.id.tv_pre_config_cancel:
          if (configPreDialog != null) {
            configPreDialog.dismiss();
          }
          break;
        case R.id.tv_config_cancel:
          if (configDialog != null) {
            configDialog.dismiss();
          }
          break;
        case R.id.tv_pre_config_next:
          if (configPreDialog != null) {
            configPreDialog.dismiss();
          }
          if (configDialog != null) {
            configDialog.show();
          }
          break;
        case R.id.tv_custom_config:
          if (configPreDialog != null) {
            configPreDialog.show();
          }
          break;
        case R.id.tv_auth_code:
          Intent intent = new Intent(AddCountActivity.this, ThirdPartyExplainActivity.class);
          startActivity(intent);
          break;
        case R.id.iv_add_mail_back:
          finish();
          break;
      }
    }
  };

  /**
   * Handler for the login button. Checks run in this order: network, empty address, address
   * format. The password is required only on the non-Outlook branch, because the Outlook branch
   * gets its credential from OAuth.
   */
  private void checkEmail() {
    if (!NetworkUtil.isNetworkAvailable(AddCountActivity.this)) {
      showMessage(getResources().getString(R.string.common_load_network_err), false);
      return;
    }
    String account = etAccount.getText().toString();
    String password = etPassword.getText().toString().trim();
    if (TextUtils.isEmpty(account)) {
      showTips(1, getResources().getString(R.string.tips_fill_email_address));
      return;
    }
    if (!AddressNameUtil.isValidEmail(account)) {
      showTips(
        1,
        getResources().getString(R.string.tips_mailbox_format_incorrect)
      );
      return;
    }
    // Authorisation continues in onNewIntent when the OAuth result comes back to this activity.
    // Errors here are logged and close the progress dialog.
    if (isOutLook) {
      // outlook 邮箱特殊处理
      try {
        showProgressDialog2(
          AddCountActivity.this,
          getResources().getString(R.string.account_verification),
          false, false
        );
        OutlookAuth outlookAuth = new OutlookAuth();
        outlookAuth.authorize(AddCountActivity.this);
      } catch (Exception e) {
        e.printStackTrace();
        dismissProgressDialog(true);
      }
    } else {
      if (TextUtils.isEmpty(password)) {
        showTips(
          2,
          getResources().getString(R.string.tips_fill_password_code)
        );
        return;
      }
      showProgressDialog2(
        AddCountActivity.this,
        getResources().getString(R.string.account_verification),
        false, true
      );
      // The stored app login token authorises the CodeLogin call; the typed password is only
      // carried along to addEmail.
      String access_token = SharePreferenceUtil.getAccountToken(AddCountActivity.this);
      // Addresses ending in these two suffixes need the VPN first. If the shared status is already
      // 5 (set in vpnStatusJudge once a usable tunnel config arrives, reset to 0 by stopVpn),
      // verification runs at once. Otherwise the SDK folders are prepared, the VPN is started, and
      // verification resumes from a VPN callback.
      if (account.endsWith("quantum-info.com") || account.endsWith("mail.test")) {
        // !! 验证账号前先启动vpn服务
        if (vpnSdk == null) {
          vpnSdk = VpnSdkFactory.getSdk();
        }
        int status = VpnSdkImp.vpnStatus;
        logger.info("是否开启vpn前的判断 vpnsdk status: " + status);
        if (status == 5) {
          verify(access_token, account, password);
        } else {
          creatFile();
          initVpn(access_token, account, password);
        }
      } else {
        verify(access_token, account, password);
      }
    }
  }

  /**
   * Sends the address to CodeLogin with the app token. AuthCallbackHolder keeps the address and
   * the password (or the OAuth access token on the Outlook path), so a positive answer can
   * continue into addEmail.
   */
  private void verify(String access_token, String account, String password) {
    AuthCallbackHolder authCallbackHolder = new AuthCallbackHolder(
      this,
      account, password
    );
    CodeLogin.verifyEmailAccount(access_token, account, authCallbackHolder);
  }

  /**
   * Prepares the storage the VPN SDK is given. It creates a vpnsdk folder with spdlog.ini copied
   * from assets, then per-account softkey and config folders and an empty KeyFile. It also sets
   * path for initVpn; all of these use the stored user account, not the typed address.
   */
  private void creatFile() {
    basePath = pathVPNUtils.getExternalStoragePath(this) + "/vpnsdk";
    if (!TextUtils.isEmpty(basePath)) {
      // 创建vpnsdk存放log的文件
      File folder = new File(basePath);
      if (!folder.exists()) {
        folder.mkdirs();
      }
      AssetCopier.copyAssetsToStorage(this, "spdlog.ini", basePath);
    }
    String account = SharePreferenceUtil.getUserAccount(this);
    path = "/sdcard/Android/data/" + this.getPackageName() + "/files/vpnsdk/" + account + "/";
    // !! 创建文件夹存放key和config
    String pathLocal = basePath + "/" + account + "/" + "softkey" + "/";
    String configPath = basePath + "/" + account + "/" + "config" + "/";
    File folderKey = new File(pathLocal);
    if (!folderKey.exists()) {
      folderKey.mkdirs();
    }
    folderKey = new File(configPath);
    if (!folderKey.exists()) {
      folderKey.mkdirs();
    }
    // 生成空的 KeyFile 文件
    File altbinFile = new File(pathLocal + "/" + "KeyFile");
    // An existing KeyFile is left untouched, and an IOException is only printed, so initVpn still
    // runs when the file could not be created.
    if (!altbinFile.exists()) {
      try {
        altbinFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Registers the status callback before anything starts, then initialises the SDK on a new
   * single-thread executor, so the IP lookup and initVpnSdk stay off the UI thread. Three
   * outcomes: 167772160 starts the VPN and later progress arrives in vpnStatusJudge; 167772169
   * shows an error and stops; anything else exits the SDK and verifies without a VPN.
   */
  private void initVpn(String userToken, String userName, String userPassword) {
    vpnSdk.registerLastStatusFunc(
      new VpnStatusCallback() {
        @Override
        public void onStatus(int vpnStatusCode, String message) {
          logger.info("VpnStatusCode: " + vpnStatusCode + "---msg:" + message);
          vpnStatusJudge(vpnStatusCode, message);
        }
      }
    );
    Executors.newSingleThreadExecutor().execute(
      () -> {
        // The login host is resolved to an IP on this worker thread and used as the VPN server
        // address; the CSP URL is built from the unresolved host plus the port and a fixed path.
        String ip = AddressNameUtil.resolveIp(UrlManager.getAppLoginUrlIp());
        VPN_INFO vpn_info = new VPN_INFO();
        vpn_info.setConfigpath(path);
        vpn_info.setVpnserverip(ip);
        vpn_info.setAppname(getPackageName());
        // The username and token come from stored preferences rather than from the method
        // arguments; the arguments are used only by the fallback verify below.
        vpn_info.setUsername(SharePreferenceUtil.getUserAccount(AddCountActivity.this));
        vpn_info.setUsertoken((SharePreferenceUtil.getAccountToken(AddCountActivity.this)));
        vpn_info.setCspurl(UrlManager.getAppLoginUrlIp() + ":" + UrlManager.getAppLoginUrlPort() + "/qmailapp/qssp/");
        vpn_info.setDeviceinfo(stringVPNUtils.getPhoneInfo());
        vpn_info.setUkeytype("6");
        int ret;
        ret = vpnSdk.initVpnSdk(AddCountActivity.this, vpn_info);
        logger.info("initVpnSdk: " + ret);
        if (ret == 167772160) {
          vpnSdk.vpnStart();
        } else if (ret == 167772169) {
          // UI work is posted with runOnUiThread because this block runs on the executor thread.
          runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_five)), true);
                dismissProgressDialog(true);
              }
            }
          );
        } else {
          vpnSdk.vpnExit();
          // 初始化vpn失败，提示用户后直接验证账号
          runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                showMessage(ResourceUtil.getStringById(R.string.main_mail_vpn_err_six), false);
                showProgressDialog2(AddCountActivity.this,
                        getResources().getString(R.string.main_mail_vpn_err_eleven), false, false);
                verify(userToken, userName, userPassword);
              }
            }
          );
        }
      }
    );
  }

  /**
   * Handles SDK status codes. It first stores the raw code in VpnSdkImp.vpnStatus, so a later
   * checkEmail sees the last reported value. 167772175 stops the VPN and falls back to verifying
   * without it; 184549376 reads the tunnel config and, when it is valid, requests consent or
   * starts the service; 184549381 reports an error; any other code only updates the stored status.
   */
  private void vpnStatusJudge(int vpnStatusCode, String message) {
    VpnSdkImp.vpnStatus = vpnStatusCode;
    switch (vpnStatusCode) {
      case 167772175:
        showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_three)), true);
        dismissProgressDialog(true);
        vpnSdk.vpnStop();
        vpnSdk.vpnExit();
        runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    showProgressDialog2(AddCountActivity.this,
                            getResources().getString(R.string.main_mail_vpn_err_eleven), false, false);
                    // The account and password are read from the fields again, because this
                    // callback carries only a status code and message.
                    if (etAccount != null && etPassword != null) {
                      String account = etAccount.getText().toString();
                      String password = etPassword.getText().toString().trim();
                      String token = SharePreferenceUtil.getAccountToken(AddCountActivity.this);
                      verify(token, account, password);
                    }
                  }
                }
        );
        break;
      case 184549376:
        if (vpnSdk != null) {
          tunConfig = vpnSdk.vpnGetTunConfig();
          // The config must be a JSON object with non-empty ip, mask and resources. A missing key
          // makes getString throw JSONException, whose message is shown before the attempt ends.
          if (TextUtils.isEmpty(tunConfig)) {
            showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err)), true);
            dismissProgressDialog(true);
          } else {
            logger.info("vpn GetTunConfig: " + tunConfig);
            try {
              JSONObject jsonObject = new JSONObject(tunConfig);
              String ip = jsonObject.getString("ip");
              String mask = jsonObject.getString("mask");
              String resources = jsonObject.getString("resources");
              if (TextUtils.isEmpty(ip)
                  || TextUtils.isEmpty(mask)
                  || TextUtils.isEmpty(resources)) {
                showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err)), true);
                dismissProgressDialog(true);
              } else {
                // Status 5 is recorded before consent is requested, so a later checkEmail skips
                // the VPN setup; stopVpn sets it back to 0 if consent is refused.
                VpnSdkImp.vpnStatus = 5;
                // 启动VPN服务
                Intent vpnIntent = VpnService.prepare(AddCountActivity.this);
                if (vpnIntent != null) {
                  startActivityForResult(vpnIntent, VPN_REQUEST_CODE);
                } else {
                  startVpnService();
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
              showMessage(e.getMessage(), true);
              dismissProgressDialog(true);
            }
          }
        }
        break;
      case 184549381:
        showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_four)), true);
        dismissProgressDialog(true);
        break;
      default:
        break;
    }
  }

  /**
   * Hands the stored tunnel config to MyVpnService. From API 26 on, a background start has to go
   * through startForegroundService, which in turn requires the service to call startForeground
   * promptly.
   */
  private void startVpnService() {
    Intent intent = new Intent(this, MyVpnService.class);
    intent.putExtra("config", tunConfig);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(intent);
    } else {
      startService(intent);
    }
  }

  /**
   * Only an approved VPN consent (VPN_REQUEST_CODE with RESULT_OK) starts the service. Every other
   * result shows the refusal message, closes progress and tears the VPN down through stopVpn.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == VPN_REQUEST_CODE && resultCode == RESULT_OK) {
      startVpnService();
    } else {
      showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_seven)), false);
      dismissProgressDialog(true);
      stopVpn();
    }
  }

  /**
   * Resets the shared status to 0 first, so the next checkEmail sets the VPN up again, then stops
   * and exits the SDK if one was created.
   */
  public void stopVpn() {
    VpnSdkImp.vpnStatus = 0;
    if (vpnSdk != null) {
      vpnSdk.vpnStop();
      vpnSdk.vpnExit();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Receives the OAuth redirect for Outlook sign-in. On success the access token takes the
   * password's place in verify, and later becomes the account password in addEmail; a failure
   * closes progress and shows the error text.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      try {
        OutlookAuth outlookAuth = new OutlookAuth();
        outlookAuth.handleResult(intent, AddCountActivity.this, new OutlookAuth.Callback() {
          @Override
          public void onFailure(String errorInfo) {
            dismissProgressDialog(true);
            showMessage(errorInfo, true);
          }

          @Override
          public void onSuccess(String accessToken) {
            if (!TextUtils.isEmpty(accessToken) && etAccount != null) {
              String account = etAccount.getText().toString();
              String token = SharePreferenceUtil.getAccountToken(AddCountActivity.this);
              verify(token, account, accessToken);
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // basePath is whatever creatFile last set, or the empty initial value if creatFile has not
    // run.
    AssetCopier.onRequestPermissionsResult(
        requestCode, permissions, grantResults,
        this, "spdlog.ini", basePath
    );
  }

  /**
   * Receives VPN service state on the main thread. Running means the tunnel is up, so verification
   * starts with the current field values. Otherwise progress closes and codes 2001 and 2002 get
   * their own messages; 2003 prefers the event's text; any other code gets the generic err_two
   * message.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVpnStatusEvent(VpnStatusEvent event) {
    if (event.isRunning) {
      if (etAccount != null && etPassword != null) {
        logger.info("onVpnStatusEvent: vpn启动成功");
        // !! 验证账号前先启动vpn服务
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString().trim();
        verify(SharePreferenceUtil.getAccountToken(this), account, password);
      }
    } else {
      dismissProgressDialog(false);
      int vpnErrorCode = event.status;
      if (vpnErrorCode == 2001) {
        showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_eight)), false);
      } else if (vpnErrorCode == 2002) {
        showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_nine)), false);
      } else if (vpnErrorCode == 2003) {
        if (TextUtils.isEmpty(event.message)) {
          showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_two)), false);
        } else {
          showMessage(event.message, false);
        }
      } else {
        showMessage((ResourceUtil.getStringById(R.string.main_mail_vpn_err_two)), false);
      }
    }
  }

  /**
   * Saves the config, then opens MailAddedActivity with NEW_TASK | CLEAR_TASK, which clears the
   * task it is launched into. With reloadCipher true it first finishes MainActivity and reloads
   * CipherCache.
   */
  private void applyMailData(EmailKit.Config config, boolean reloadCipher) {
    LocalConfig localConfig = saveData(config);
    if (reloadCipher) {
      ActivityStack.getInstance().finishActivity(MainActivity.class);
      CipherCache.reload();
    }
    Intent intent = new Intent(this, MailAddedActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("ACCOUNT_UUID_KEY", localConfig.getUuid());
    startActivity(intent);
  }

  /**
   * Syncs the config through AccountSync, then replaces any stored row with the same account:
   * matching rows are deleted before the new row, with a fresh UUID, is saved. This is what keeps
   * one row per address whether the account is new or re-added.
   */
  private LocalConfig saveData(EmailKit.Config account) {
    AccountSync.sync(account);
    // 包括了添加和修改两种数据
    String email = account.getAccount();
    LocalConfig localConfig = new LocalConfig()
        .setAccount(TextUtils.isEmpty(email) ? "" : email)
        .setNickName(account.getNickName())
        .setPassword(account.getPassword())
        .setSMTP(account.getSMTPHost(), account.getSMTPPort(), account.isSMTPSSL())
        .setIMAP(account.getIMAPHost(), account.getIMAPPort(), account.isIMAPSSL())
        .setUuid(UuidUtil.generate())
        .setMailName(account.getMailName());
    LitePal.deleteAll(LocalConfig.class, "account = ?", account.getAccount());
    localConfig.save();
    return localConfig;
  }

  private void showHidePassword(boolean isHide) {
    if (isHide) {
      ivPasswordShow.setVisibility(View.VISIBLE);
      ivPasswordHide.setVisibility(View.GONE);
      etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    } else {
      ivPasswordShow.setVisibility(View.GONE);
      ivPasswordHide.setVisibility(View.VISIBLE);
      etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    // Moves the cursor back to the end, since switching the transformation method resets the
    // selection.
    etPassword.setSelection(etPassword.getText().toString().length());
  }

  /**
   * 验证出错，提示错误信息
   *
   * @param errorTips 错误信息
   */
  private void showTips(int type, String errorTips) {
    // Type 1 shows the text under the account field and type 2 under the password field, each
    // hiding the other. Type 4 hides both and ignores the text, and any other value does nothing.
    switch (type) {
      case 1:
        tvAccountTips.setText(errorTips);
        tvAccountTips.setVisibility(View.VISIBLE);
        tvPasswordTips.setVisibility(View.INVISIBLE);
        break;
      case 4:
        tvAccountTips.setVisibility(View.INVISIBLE);
        tvPasswordTips.setVisibility(View.INVISIBLE);
        tvAccountTips.setVisibility(View.INVISIBLE);
        break;
      case 2:
        tvPasswordTips.setText(errorTips);
        tvPasswordTips.setVisibility(View.VISIBLE);
        tvAccountTips.setVisibility(View.INVISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * Builds suggestions from Converter.suffixArray and returns an empty list, never null, when none
   * fit. No "@": "abcd" → "abcd@" plus each suffix. Two or more "@": nothing. A leading or
   * trailing "@": each suffix is appended directly. "abc@q": only the suffixes that start with
   * "q".
   */
  private List<String> fillAutoCompleteList(String account) {
    List<String> linkedList = new ArrayList<>();
    if (account.contains("@")) {
      // 使用 Collections.frequency 检查 '@' 是否只出现一次
      int count = Collections.frequency(Arrays.asList(account.split("")), "@");
      if (count >= 2) {
        return linkedList;
      }
      if (account.startsWith("@") || account.endsWith("@")) {
        for (int i = 0; i < Converter.suffixArray.length; i++) {
          linkedList.add(account + Converter.suffixArray[i]);
        }
      } else {
        String[] split = account.split("@");
        if (split.length > 1) {
          String typeChar = split[1];
          if (TextUtils.isEmpty(typeChar)) {
            for (int i = 0; i < Converter.suffixArray.length; i++) {
              linkedList.add(split[0] + "@" + Converter.suffixArray[i]);
            }
          } else {
            String typeStr = typeChar.trim();
            for (int i = 0; i < Converter.suffixArray.length; i++) {
              String suffix = Converter.suffixArray[i];
              // Case-sensitive prefix match on the trimmed text after "@". A suffix equal to it is
              // skipped, so once a complete known domain is typed that domain produces no entry,
              // and the popup closes if nothing else matches.
              if (suffix.startsWith(typeStr) && !suffix.equals(typeStr)) {
                linkedList.add(split[0] + "@" + suffix);
              }
            }
          }
        } else {
          for (int i = 0; i < Converter.suffixArray.length; i++) {
            linkedList.add(account + Converter.suffixArray[i]);
          }
        }
      }
    } else {
      for (int i = 0; i < Converter.suffixArray.length; i++) {
        linkedList.add(account + "@" + Converter.suffixArray[i]);
      }
    }
    return linkedList;
  }


  // 添加邮箱账号
  private void addEmail(String account, String password) {
    // Picks the server config. When cbConfig is ticked, the custom fields are used and invalid
    // ones abort with a message. Otherwise a preset is chosen by the address's ending through the
    // if-else chain, where the first match wins. An address with no match aborts with the
    // bound_tip_five toast.
    showTips(4, "");
    EmailKit.Config config = null;
    if (cbConfig != null && cbConfig.isChecked()) {
      config = createCustomConfig();
      if (config == null) {
        showMessage(getResources().getString(R.string.bound_tip_four), false);
        return;
      }
    } else {
      // 根据 account 获取相应的 config 对象
      if (account.endsWith("qq.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@qq.com");
      } else if (account.endsWith("quantum-info.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@quantum-info.com");
      } else if (account.endsWith("163.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@163.com");
      } else if (account.endsWith("126.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@126.com");
      } else if (account.endsWith("sina.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@sina.com");
      } else if (account.endsWith("139.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@139.com");
      } else if (account.endsWith("sohu.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@sohu.com");
      } else if (account.endsWith("189.cn")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@189.cn");
      } else if (account.endsWith("aliyun.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@aliyun.com");
      } else if (account.endsWith("outlook.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@outlook.com");
      } else if (account.endsWith("foxmail.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@foxmail.com");
      } else if (account.endsWith("hotmail.com")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@hotmail.com");
      } else if (account.endsWith("hfnl.cn")) {
        config = Converter.MailTypeUtils.getMailConfiguration("@hfnl.cn");
      } else if (account.endsWith("wecom.work")) {
        config = Converter.MailTypeUtils.getMailConfiguration("wecom.work");
      }
    }

    if (config == null) {
      ToastUtil.show(getResources().getString(R.string.bound_tip_five));
      return;
    }

    // A config with no mailbox name gets the "not set" string; then the account, the password (or
    // OAuth token) and the nickname derived from the address are attached.
    if (TextUtils.isEmpty(config.getMailName())) {
      config.setMailName(getResources().getString(R.string.not_set));
    }

    config
        .setAccount(account)
        .setPassword(password)
        .setNickName(AddressNameUtil.getNickName(account));
    // The outcome goes to AuthResultCallback, which holds this config so it can be saved on
    // success.
    EmailKit.auth(config, new AuthResultCallback(this, account, config));
  }

  /**
   * Handles the mail-server authentication result. On failure it closes progress and shows the raw
   * message in a Chinese locale, or ErrorMessageUtil's mapped text otherwise. On success, platform
   * cipher auth runs first only when CipherCache has an isdk, activityType is not 1 and the
   * address is not Outlook; otherwise the config is saved at once with reloadCipher true.
   */
  class AuthResultCallback implements EmailKit.GetAuthCallback {

    private final AddCountActivity activity;
    private final String account;
    private final EmailKit.Config config;

    AuthResultCallback(AddCountActivity activity, String account, EmailKit.Config config) {
      this.activity = activity;
      this.account = account;
      this.config = config;
    }

    @Override
    public void onFailure(String infoString) {
      dismissProgressDialog(false);
      if (LanguageUtil.isChineseLocale(activity)) {
        showMessage(infoString, true);
      } else {
        String errorInfo = ErrorMessageUtil.getMessage(infoString);
        showMessage(errorInfo, true);
      }
    }

    @Override
    public void onSuccess() {
      logger.info("vpnsdk 邮箱服务器连接认证 onSuccess: activityType====" + activityType);
      if (CipherCache.getIsdk() != null && activityType != 1 && !account.endsWith("outlook.com")) {
        logger.info("vpnsdk 邮箱服务器连接认证 onSuccess: isdk != null");
        CipherCache.PlatformAuthType = "1";
        CipherCache.updatePlatformAuthToken(
            account,
            new CipherAuthCallback(this)
        );
      } else {
        logger.info("vpnsdk 邮箱服务器连接认证 onSuccess: isdk == null");
        applyMailData(config, true);
        dismissProgressDialog(true);
      }
    }
  }

  /**
   * Continues after CipherCache platform auth. Failure closes progress and shows the message;
   * success posts CipherSuccessRunnable to the activity's UI thread.
   */
  class CipherAuthCallback implements CipherCache.PlatformAuthCallback {

    private final AuthResultCallback resultCallback;

    CipherAuthCallback(AuthResultCallback resultCallback) {
      this.resultCallback = resultCallback;
    }

    @Override
    public void failed(double code, String message) {
      dismissProgressDialog(true);
      showMessage(message, true);
    }

    @Override
    public void success(double code, String message) {
      resultCallback.activity.runOnUiThread(new CipherSuccessRunnable(this));
    }
  }

  private static class CipherSuccessRunnable implements Runnable {
    private final CipherAuthCallback authCallback;

    CipherSuccessRunnable(CipherAuthCallback authCallback) {
      this.authCallback = authCallback;
    }

    @Override
    public void run() {
      // Unlike the direct-save path, progress is dismissed before applyMailData, and the cipher
      // cache is not reloaded.
      authCallback.resultCallback.activity.dismissProgressDialog(false);
      authCallback.resultCallback.activity.applyMailData(
          authCallback.resultCallback.config,
          false
      );
    }
  }

  /**
   * Receives the login service's verdict on the address. "1" goes on to addEmail and "2" means the
   * address is taken. Any other non-empty result goes on only when no stored LocalConfig has the
   * same address. Failure codes 700 and 403 share one message, 3002 shows the server's text, and
   * others show that text or a network error when it is empty.
   */
  static class AuthCallbackHolder implements CodeLogin.CodeLoginCallBack {

    private final AddCountActivity activity;
    private final String account;
    private final String password;

    AuthCallbackHolder(AddCountActivity activity, String account, String password) {
      this.activity = activity;
      this.account = account;
      this.password = password;
    }

    @Override
    public void failed(String message, String code) {
      activity.dismissProgressDialog(true);
      if ("700".equals(code)) {
        activity.showMessage(activity.getResources().getString(R.string.bound_tip_three), true);
      } else if ("403".equals(code)) {
        activity.showMessage(activity.getResources().getString(R.string.bound_tip_three), true);
      } else if ("3002".equals(code)) {
        activity.showMessage(message, true);
      } else {
        if (TextUtils.isEmpty(message)) {
          activity.showMessage(
            activity.getResources().getString(R.string.common_load_network_err), true
          );
        } else {
          activity.showMessage(message, true);
        }
      }
    }

    @Override
    public void success(String result) {
      // A null or empty result is treated like a network failure.
      if (result == null || result.isEmpty()) {
        activity.dismissProgressDialog(true);
        activity.showMessage(
          activity.getResources().getString(R.string.common_load_network_err), true
        );
      } else {
        if (result.equals("1")) {
          // 可登录 ,继续进行新增邮箱登录
          activity.runOnUiThread(new AddEmailRunnable(this));
        } else if (result.equals("2")) {
          // 被占用，不让登录
          activity.dismissProgressDialog(true);
          activity.showMessage(activity.getResources().getString(R.string.bound_tip_one), true);
        } else {
          // 获取本地数据库中是否已经存在相同账号的数据
          List<LocalConfig> allLocalConfigs = LitePal.findAll(LocalConfig.class);
          // 判断账号， 如果本地存在重复账户，不能登录
          Boolean existAccount = false;
          if (allLocalConfigs != null && allLocalConfigs.size() > 0) {
            for (int i = 0; i < allLocalConfigs.size(); i++) {
              LocalConfig config = allLocalConfigs.get(i);
              String accountLocal = config.getAccount();
              // The comparison ignores case, so "User@Example" and "user@example" count as the
              // same stored account.
              if (accountLocal.compareToIgnoreCase(account) == 0) {
                existAccount = true;
              }
            }
          }
          if (existAccount) {
            activity.dismissProgressDialog(true);
            activity.showMessage(activity.getResources().getString(R.string.bound_tip_two), true);
          } else {
            activity.runOnUiThread(new RetryAddEmailRunnable(this));
          }
        }
      }
    }
  }

  /**
   * Calls addEmail on the UI thread with the address and password captured by the holder, not the
   * current field contents; RetryAddEmailRunnable below does the same.
   */
  private static class AddEmailRunnable implements Runnable {
    private final AuthCallbackHolder holder;

    AddEmailRunnable(AuthCallbackHolder holder) {
      this.holder = holder;
    }

    @Override
    public void run() {
      holder.activity.addEmail(holder.account, holder.password);
    }
  }

  private static class RetryAddEmailRunnable implements Runnable {
    private final AuthCallbackHolder holder;

    RetryAddEmailRunnable(AuthCallbackHolder holder) {
      this.holder = holder;
    }

    @Override
    public void run() {
      holder.activity.addEmail(holder.account, holder.password);
    }
  }

}
