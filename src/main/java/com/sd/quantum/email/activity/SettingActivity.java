/*
 * Runs the settings screen: onIdlePrepare inflates the layout and routes every row to one shared
 * click listener, which switches on the view id to open another screen or start an action.
 * onIdleFinish then fills the screen from stored data: version, theme, user account, and one row
 * per LocalConfig account. It also starts an asynchronous lookup that fills publicAccountList, and
 * seeds the default blacklist and keyword rows once. One-click unbind matches each LocalConfig
 * account against publicAccountList and calls the SDK unbind for every account that is not public.
 * Successes are counted in unbindNum and the last error kind is kept in unbindErrCode; both decide
 * what happens afterwards and are reset at the end of a run. Cache clearing wipes Glide caches,
 * the message, file and image tables, and attachment folders, using a background thread.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantumctek.qct_sdk.APP_INFO;
import com.quantumctek.qct_sdk.ISDK;
import com.sd.quantum.email.ActivityStack;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.BindAccountInfoBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.event.AccountModifyEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.QueueEmptyEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.service.MessageSyncService;
import com.sd.quantum.email.table.KeywordList;
import com.sd.quantum.email.table.LocalBlackAndWhiteList;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalPlatformAuthToken;
import com.sd.quantum.email.table.LocalRichImg;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.nativelib.service.MyVpnService;
import com.sd.quantum.nativelib.util.NotificationChecker;
import com.smailnet.microkv.MicroKV;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AiInstructionDialog;
import unnamed.ClearCacheDialog;
import unnamed.FileOpenUtil;
import unnamed.LanguageUtil;
import unnamed.AddressNameUtil;
import unnamed.ToastUtil2;
import unnamed.TipPopupUtil;
import unnamed.ThemeUtil;
import unnamed.UuidUtil;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {

    /**
     * Shared logger, written to when the bound-account lookup fails and when an SDK unbind returns
     * a nonzero result.
     */
    public static Logger logger = LoggerFactory.getLogger(SettingActivity.class);

    /**
     * 登出按钮
     */
    public TextView logoutButton;

    /**
     * 展示账号头部视图
     */
    public TextView headAccountView;

    /**
     * 展示邮件同步封数视图
     */
    public TextView mailSyncCountView;

    /**
     * 展示邮箱账号的容器
     */
    public LinearLayout mailContainer;

    /**
     * One-click unbind entry; clicking it only opens a confirmation dialog.
     */
    private TextView tv_one_click_unbind;

    /**
     * 设置按钮点击监听器
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches on the clicked view id, so every row bound in onIdlePrepare must have a case
        // here; ids without a case fall to default and do nothing.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_send_setting: {
                    startActivity(new Intent(SettingActivity.this, SendSettingActivity.class));
                    break;
                }
                case R.id.ll_attachment_manage: {
                    //跳转到附件管理
                    startActivity(new Intent(SettingActivity.this, AttachmentManageActivity.class));
                    break;
                }
                case R.id.ll_clear_msg: {
                    showClearCacheDialog();
                    break;
                }
                // This case has no body of its own and falls through, so the general-setting row
                // opens FeedbackActivity just like the feedback row.
                case R.id.ll_general_setting://设置
                case R.id.ll_feedback: {
                    startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                    break;
                }
                case R.id.ll_feedback_log: {
                    Intent intent = new Intent(SettingActivity.this, CrashUploadActivity.class);
                    // CrashUploadActivity receives activityType 1 when it is opened from this
                    // screen.
                    intent.putExtra("activityType", 1);
                    startActivity(intent);
                    break;
                }
                case R.id.ll_to_mine: {
                    //跳转到我的页面
                    startActivity(new Intent(SettingActivity.this, MineActivity.class));
                    break;
                }
                case R.id.ll_sync_mail_count: {
                    //跳转到封数选择
                    startActivity(new Intent(SettingActivity.this, MailSyncCountActivity.class));
                    break;
                }
                case R.id.ll_folder_manage: {
                    //跳转到文件夹管理页面
                    startActivity(new Intent(SettingActivity.this, FolderManageActivity.class));
                    break;
                }
                case R.id.iv_setting_back: {
                    // 返回
                    onBackPressed();
                    break;
                }
                case R.id.ll_cipher_and_org: {
                    //跳转到cipher&org页面
                    startActivity(new Intent(SettingActivity.this, CipherAndOrgActivity.class));
                    break;
                }
                case R.id.ll_theme: {
                    //跳转到主题切换页面
                    startActivity(new Intent(SettingActivity.this, ThemeChangeActivity.class));
                    break;
                }
                case R.id.ll_pattern_locker: {
                    //跳转到手势与指纹页面
                    startActivity(new Intent(SettingActivity.this, GestureAndFingerActivity.class));
                    break;
                }
                case R.id.ll_black_list_setting: {
                    // Both list rows open the same AddBlackListActivity, told apart only by the
                    // type extra: 1 for the blacklist, 2 for the whitelist.
                    goBlackOrWhiteActivity(1);
                    break;
                }
                case R.id.ll_white_list_setting: {
                    goBlackOrWhiteActivity(2);
                    break;
                }
                case R.id.ll_keyword_setting: {
                    //关键字
                    Intent intent = new Intent(SettingActivity.this, KeywordActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.ll_add_account:
                // Both add-account rows, left and right, lead to the same screen.
                case R.id.ll_add_account_left: { // 添加账号
                    startActivity(new Intent(SettingActivity.this, AddCountActivity.class));
                    break;
                }
                case R.id.log_out: { // 退出登录
                    // Logout runs straight from the click, on the UI thread, so its one-second
                    // sleep holds the screen for that time.
                    logout();
                    break;
                }
                case R.id.ll_for_us: { // 关于我们
                    startActivity(new Intent(SettingActivity.this, ForUsActivity.class));
                    break;
                }
                case R.id.tv_one_click_unbind://一键解绑
                    // The unbind itself starts only after the user confirms in the dialog.
                    showOneClickUnbindDialog();
                    break;

                default: {
                    break;
                }
            }
        }
    };
    /**
     * General-setting row, bound to the shared listener in onIdlePrepare.
     */
    private LinearLayout llGeneralSetting;
    /**
     * Number of successful SDK unbinds (result 0) in the current one-click run. The callers
     * compare it with the number of accounts they tried, and OneClickUnbind resets it to 0
     * afterwards.
     */
    private int unbindNum = 0;
    //	1 失败原因  2 设备问题  3-token为空
    private int unbindErrCode = 2;
    /**
     * Server entries whose is_public is "1". It stays empty until the publicEmailAccount callback
     * succeeds with data, so an unbind confirmed before then treats every account as non-public.
     */
    private List<BindAccountInfoBean.DataBean> publicAccountList = new ArrayList<>();

    /**
     * 一键解绑
     */
    private void OneClickUnbind() {
        //数据库所有的账号数据
        List<LocalConfig> localConfigs = LitePal.findAll(LocalConfig.class);
        //非公共邮箱绑定数据
        List<LocalConfig> noPublicEmailAccount = new ArrayList<>();
        //公共邮箱绑定数据
        List<LocalConfig> publicEmailAccount = new ArrayList<>();
        // With no LocalConfig rows at all nothing runs, and the counters are not reset either,
        // since the reset lives inside this block.
        if (null != localConfigs && localConfigs.size() > 0) {
            // If the public list is empty, for example because the lookup failed or has not
            // returned yet, every account takes the plain path that can end in a full sign-out.
            if(null!=publicAccountList&&publicAccountList.size()>0){
                for (int i = 0; i < localConfigs.size(); i++) {
                    LocalConfig localConfig = localConfigs.get(i);
                    String account = localConfig.getAccount();
                    // Rows with an empty account go into neither list, so they are never unbound
                    // on this path.
                    if(!TextUtils.isEmpty(account)){
                        //判断账号数据是否是公共邮箱绑定数据
                        boolean isPublic = false;
                        // Exact string match against every public entry, so the cost is the number
                        // of local rows times the number of public entries.
                        for (int j = 0; j < publicAccountList.size(); j++) {
                            String accountBean = publicAccountList.get(j).getAccount();
                            if(account.equals(accountBean)){
                                isPublic = true;
                                break;
                            }
                        }
                        if(isPublic){
                            publicEmailAccount.add(localConfig);
                        }else{
                            noPublicEmailAccount.add(localConfig);
                        }
                    }
                }
                // No local account matched a public one, so fall back to the plain path with the
                // complete row list.
                if(publicEmailAccount.size()==0){
                    notPublicAccountUnbind(localConfigs);
                }else{
                    // This holds the number of non-public accounts, not a failure count. Example:
                    // 3 local accounts, 1 public, gives 2; if both unbind, unbindNum is 2, they
                    // are equal, and the public-account toast follows.
                    int unbindFailedNum = noPublicEmailAccount.size();
                    for (int i = 0; i < noPublicEmailAccount.size(); i++) {
                        LocalConfig localConfig = noPublicEmailAccount.get(i);
                        String account = localConfig.getAccount();
                        String accountUUID = localConfig.getUuid();
                        // Rows without an account or uuid are skipped and never raise unbindNum,
                        // so one such row keeps the equality below from holding.
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(accountUUID)) {
                            unbind(account, accountUUID);
                        }
                    }
                    // All non-public accounts were unbound. Public accounts are left bound, and
                    // the toast lists each of their addresses followed by a full-width comma, then
                    // the explanatory text.
                    if (unbindNum == unbindFailedNum) {
                        String unbindPemail = "";
                        for (int i = 0; i < publicEmailAccount.size(); i++) {
                            unbindPemail += publicEmailAccount.get(i).getAccount()+"，";
                        }
                        ToastUtil2.showToast(SettingActivity.this, unbindPemail+ getResources().getString(R.string.common_sdk_unbind_failed_three));
                    }else{
                        // At least one non-public account failed. The device message appears only
                        // if unbind recorded no token error, because token errors already showed
                        // their own message.
                        if(unbindErrCode == 2)showMessage(getResources().getString(R.string.common_sdk_unbind_failed_two), false);
                    }
                    // On this path the user stays signed in, so only the VPN check, a redraw of
                    // the account list and an account-change event follow.
                    vpnServiceStop();
                    loadMail();
                    EventDispatcher.sendEvent(new AccountModifyEvent(""));

                }
            }else{
                notPublicAccountUnbind(localConfigs);
            }
            // Counters go back to their start values so the next confirmed run counts from zero.
            unbindNum = 0;
            unbindErrCode = 2;
        }
    }



    /**
     * 清理缓存
     */
    private void clearCache() {
        // The background thread below dismisses this dialog once every deletion has finished.
        showProgressDialog2(SettingActivity.this, getResources().getString(R.string.common_clearing), false, false);
        // Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
        // memory clearing is posted to a main-looper handler while disk clearing runs on a new
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 triggers clearing; it is the sole message this handler receives.
                if (msg.what == 1) {
                    Glide.get(SettingActivity.this).clearMemory();
                }
            }
        };
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Blocking disk I/O, kept on this worker thread.
                Glide.get(SettingActivity.this).clearDiskCache();
                //删除数据库中邮件数据
                LitePal.deleteAll(LocalMsg.class);
                //删除数据库中文件数据
                LitePal.deleteAll(LocalFile.class);
                //删除数据库中富文本图片
                LitePal.deleteAll(LocalRichImg.class);

                //path  ---   /data
                String path = Environment.getDataDirectory().getPath();
                //获取用户账号
                String userAccount = SharePreferenceUtil.getUserAccount(SettingActivity.this);
                //获取文件夹路径
                //   /data/data/com.sd.quantum.email/特空间邮箱账号
                String file = path + "/data/" + getPackageName() + "/" + userAccount;
                //删除内部存储附件
                FileOpenUtil.deleteFile(file + "/attachments/");
                //外部存储路径 -- /storage/emulated/0
                String externalStorage = Environment.getExternalStorageDirectory().getPath();
                //删除外部存储的所有附件  --- /storage/emulated/0/com.sd.quantum.email/attachments/*邮箱账号*
                FileOpenUtil.deleteFile(externalStorage + "/" + getPackageName() + "/attachments/" + userAccount);
                // Short pause before the result is shown; an interruption only cuts the wait
                // short, and the interrupt flag is restored.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // 恢复中断状态
                    Thread.currentThread().interrupt();
                }
                // View work must return to the UI thread: dismiss the dialog, show a 2-second tip
                // anchored to the header view, then post QueueEmptyEvent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog(true);
                        TipPopupUtil.showTip(SettingActivity.this, headAccountView, getResources().getString(R.string.common_clean_up), 2000);
                        EventDispatcher.postEvent(new QueueEmptyEvent());
                    }
                });
            }
        }.start();
    }

    /**
     * 删除某邮箱本地数据
     *
     * @param account
     * @param account_uuid
     */
    private void deleteMailAccountLocalData(String account, String account_uuid) {
        //删除config表里该账号的数据
        LitePal.deleteAll(LocalConfig.class, "uuid=?", account_uuid);
        //删除LocalPlatformAuthToken表里该账号的token
        LitePal.deleteAll(LocalPlatformAuthToken.class, "userAccount = ? and mailAddress = ?", SharePreferenceUtil.getUserAccount(SettingActivity.this), account);
        //根据account的message删除localFile表里的数据
        LitePal.getDatabase().execSQL("delete from localfile where localmsg_id in (select id from localmsg where account = ?)", new Object[]{account});
        //根据account删除LocalRichImg表里该邮箱账号的图片数据
        LitePal.deleteAll(LocalRichImg.class, "account = ?", account);
        //根据account删除该邮箱账号localmsg表里的数据
        LitePal.deleteAll(LocalMsg.class, "account = ?", account);
        //path  ---   /data
        String path = Environment.getDataDirectory().getPath();
        //获取用户账号
        String userAccount = SharePreferenceUtil.getUserAccount(SettingActivity.this);
        //获取文件夹路径
        //   /data/data/com.sd.quantum.email/(用户账号)
        String file = path + "/data/" + getPackageName() + "/" + userAccount;
        if (!TextUtils.isEmpty(account)) {
            String qianzhui = account.split("@")[0];
            if (!TextUtils.isEmpty(qianzhui)) {
                //删除内部存储附件
                FileOpenUtil.deleteFile(file + "/attachments/" + qianzhui + "/");
                FileOpenUtil.deleteFile(file + "/attachments/temp/" + qianzhui + "/");
            }
        }
    }

    /**
     * 类型 1 黑名单  2白名单
     * @param type
     */
    private void goBlackOrWhiteActivity(int type) {
        // type must be 1 (blacklist) or 2 (whitelist); the target screen reads it from the "type"
        // extra.
        Intent intent = new Intent(SettingActivity.this, AddBlackListActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }


    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        // The views found here are used later by loadMail, loadAccount and onResume, so this setup
        // has to have run before those calls.
        setContentView(R.layout.activity_setting);
        logoutButton = (TextView) findViewById(R.id.log_out); // 退出登录按钮
        headAccountView = (TextView) findViewById(R.id.tv_head_account); // 头部账号
        mailSyncCountView = (TextView) findViewById(R.id.tv_mail_sync_count); // 邮件同步封数
        mailContainer = (LinearLayout) findViewById(R.id.ll_mail_container); // 展示邮件的容器
        logoutButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_for_us).setOnClickListener(clickListener);
        findViewById(R.id.iv_setting_back).setOnClickListener(clickListener); // 设置返回按钮
        findViewById(R.id.ll_theme).setOnClickListener(clickListener);
        findViewById(R.id.ll_pattern_locker).setOnClickListener(clickListener);//图案锁
        findViewById(R.id.ll_add_account).setOnClickListener(clickListener); // 添加账号
        findViewById(R.id.ll_add_account_left).setOnClickListener(clickListener); // 添加账号
        findViewById(R.id.ll_cipher_and_org).setOnClickListener(clickListener); // cipher and org
        findViewById(R.id.ll_folder_manage).setOnClickListener(clickListener); // 文件夹管理
        findViewById(R.id.ll_sync_mail_count).setOnClickListener(clickListener); // 邮件同步封数
        findViewById(R.id.ll_to_mine).setOnClickListener(clickListener); // 跳转到我的页面
        findViewById(R.id.ll_send_setting).setOnClickListener(clickListener);
        findViewById(R.id.ll_attachment_manage).setOnClickListener(clickListener);// 附件管理
        findViewById(R.id.ll_clear_msg).setOnClickListener(clickListener);
        LinearLayout mFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        LinearLayout mFeedbackLog = (LinearLayout) findViewById(R.id.ll_feedback_log);
        mFeedback.setOnClickListener(clickListener);
        mFeedbackLog.setOnClickListener(clickListener);
        //黑名单设置
        findViewById(R.id.ll_black_list_setting).setOnClickListener(clickListener);
        //白名单设置
        findViewById(R.id.ll_white_list_setting).setOnClickListener(clickListener);
        //关键字设置
        findViewById(R.id.ll_keyword_setting).setOnClickListener(clickListener);
        //一键解绑
        tv_one_click_unbind = findViewById(R.id.tv_one_click_unbind);
        // Kept in a field, unlike most rows, which only need their listener attached.
        tv_one_click_unbind.setOnClickListener(clickListener);

        llGeneralSetting = findViewById(R.id.ll_general_setting);
        llGeneralSetting.setOnClickListener(clickListener);
        // Shows the stored sync count with the "封" suffix; onResume sets the same text again after
        // MailSyncCountActivity may have changed it.
        mailSyncCountView.setText(SharePreferenceUtil.getMailLoadCount(SettingActivity.this) + "封");

    }

    @Override
    public void onIdleFinish() {
        // The public-account lookup is asynchronous, so loadMail below draws rows before the list
        // arrives; each row checks whether its account is public at click time, not at draw time.
        super.onIdleFinish();
        //获取公共邮箱账号信息
        publicEmailAccount();
        // 加载版本号
        loadVersion();
        // 加载主题
        loadTheme();
        loadMail();      // 加载邮箱账号
        loadAccount();   // 加载用户账号
        //初始化黑白名单与关键字数据
        setDefaultData();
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
     * Sticky main-thread subscriber: it rebuilds the account rows on each AccountModifyEvent, and
     * EventBus also hands it the last such event when it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountModifyEvent event) {
        loadMail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is null until onIdlePrepare has run, so this guard skips the refresh in that
        // case.
        if (mailSyncCountView != null) {
            mailSyncCountView.setText(SharePreferenceUtil.getMailLoadCount(SettingActivity.this) + "封");
        }
    }

    private void loadAccount() {
        // The header shows the signed-in user account from preferences, not a mail address.
        headAccountView.setText(SharePreferenceUtil.getUserAccount(SettingActivity.this));
    }

    /**
     * 加载邮箱账号
     */
    private void loadMail() {
        // Clearing first matters because this runs on every account event and after each unbind;
        // without it rows would pile up.
        mailContainer.removeAllViews();
        //获取配置表
        List<LocalConfig> all = LitePal.findAll(LocalConfig.class);
        //遍历邮箱地址
        for (final LocalConfig config : all) {
            // Each LocalConfig row gives one account item followed by a divider of at least 1
            // pixel.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_setting_account, null);
            TextView nameTextView = linearLayout.findViewById(R.id.tv_name);
            TextView accountTextView = linearLayout.findViewById(R.id.tv_account);
            TextView headImage = linearLayout.findViewById(R.id.tv_head);
            nameTextView.setText(config.getNickName());
            accountTextView.setText(config.getAccount());
            String mail_name = config.getMailName();
            // The badge text is derived from the mail name, not from the address.
            headImage.setText(AddressNameUtil.getHeadName(mail_name));
            mailContainer.addView(linearLayout);
            View helperView = LayoutInflater.from(this).inflate(R.layout.item_setting_divider, null);
            helperView.setMinimumHeight(1);
            mailContainer.addView(helperView);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String account_uuid = config.getUuid();
                    // A missing uuid is created and saved on first click, so AccountManageActivity
                    // always receives a non-empty ACCOUNT_UUID_KEY.
                    if(TextUtils.isEmpty(account_uuid)){
                        account_uuid = UuidUtil.generateUuid();
                        config.setUuid(account_uuid).save();
                    }
                    // mailType is 1 when the address exactly matches a public entry and 0
                    // otherwise, computed from publicAccountList as it stands at click time.
                    int mailType = 0;
                    if(null!=publicAccountList&&publicAccountList.size()>0){
                        for (int i = 0; i < publicAccountList.size(); i++) {
                            String accountBean = publicAccountList.get(i).getAccount();
                            if(config.getAccount().equals(accountBean)){
                                mailType = 1;
                                break;
                            }
                        }
                    }
                    Intent intent = new Intent(SettingActivity.this, AccountManageActivity.class);
                    intent.putExtra("ACCOUNT_UUID_KEY", account_uuid);
                    intent.putExtra("mailType", mailType);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 加载主题
     */
    private void loadTheme() {
        TextView view = (TextView) findViewById(R.id.tv_theme);
        // The label comes from ThemeUtil, so it reflects whichever theme is currently stored.
        String theme = ThemeUtil.getThemeName(this);
        view.setText(theme);
    }

    /**
     * 加载版本名称
     */
    private void loadVersion() {
        TextView version = (TextView) findViewById(R.id.tv_version);
        String appVersionName = LanguageUtil.getVersionName(SettingActivity.this);
        // The stored version name is shown with a "V" prefix.
        version.setText("V" + appVersionName);
    }

    /**
     * 退出登录
     */
    private void logout() {
        // 清除用户 SP 信息 和 缓存
        MicroKV.c(SharePreferenceUtil.getUserAccount(this)).a();
        // Blocks the calling thread, here the UI thread, for one second before the timers are
        // stopped; an interruption ends the wait early and restores the flag.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // 恢复中断状态
            Thread.currentThread().interrupt();
        }
        MessageSyncService messageSyncService = new MessageSyncService();
        // stopTimers is called on a newly built instance, not on a running service object obtained
        // from elsewhere.
        messageSyncService.stopTimers();

        // Every tracked activity is finished first; the new task flags then start AddCountActivity
        // as the only screen, and this activity finishes as well.
        ActivityStack.getInstance().finishAllActivity();

        Intent intent = new Intent(this, AddCountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * 非特邮一键解绑
     * @param localConfigs
     */
    private void notPublicAccountUnbind(List<LocalConfig> localConfigs) {
        // This is the total row count. Example: 2 rows that both unbind make unbindNum 2, so the
        // user is signed out; if one fails, unbindNum is 1 and the list is redrawn instead. Rows
        // missing an account or uuid never count, so they always prevent the sign-out.
        int unbindFailedNum = localConfigs.size();
        for (int i = 0; i < localConfigs.size(); i++) {
            LocalConfig localConfig = localConfigs.get(i);
            String account = localConfig.getAccount();
            String accountUUID = localConfig.getUuid();
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(accountUUID)) {
                unbind(account, accountUUID);
            }
        }
        List<LocalConfig> localConfigs1 = LitePal.findAll(LocalConfig.class);
        if (unbindNum == unbindFailedNum) {
            MessageSyncService messageSyncService = new MessageSyncService();
            messageSyncService.stopTimers();
            // Full sign-out: the stored user account and token are blanked, then SplashActivity
            // starts in a cleared task.
            SharePreferenceUtil.setUserAccount(SettingActivity.this, "");
            SharePreferenceUtil.setAccountToken(SettingActivity.this, "");
            Intent intent = new Intent(SettingActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            loadMail();
            // Same rule as in OneClickUnbind: the device message appears only when no token error
            // was recorded.
            if(unbindErrCode == 2)showMessage(getResources().getString(R.string.common_sdk_unbind_failed_two), false);
        }
        // Runs on both branches, so the VPN check always sees the rows that remain after deletion.
        vpnServiceStop();

    }

    /**
     * 展示一键解绑弹框
     */
    private void showOneClickUnbindDialog() {
        AiInstructionDialog dialog = new AiInstructionDialog(this);
        // The texts are set after show(), on the already visible dialog.
        dialog.show();
        dialog.setTitleText(getResources().getString(R.string.setting_unbind_mail));
        dialog.setContentText(getResources().getString(R.string.setting_unbind_mail_tip_two));
        dialog.setCancelText(getResources().getString(R.string.search_cancel));
        dialog.setConfirmText(getResources().getString(R.string.setting_unbind));
        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
            @Override
            public void SaveOnClick() {
                dialog.dismiss();
                // Dismiss first, then run the unbind synchronously on the UI thread; the SDK calls
                // and deletions block the UI until they finish.
                OneClickUnbind();
            }
        });
        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示清理缓存弹框
     */
    private void showClearCacheDialog() {
        ClearCacheDialog dialog = new ClearCacheDialog(this);
        dialog.show();
        dialog.setTitleText(getResources().getString(R.string.setting_clear_cache_or_not));
        dialog.setContentText(getResources().getString(R.string.setting_clear_cache_tip));
        dialog.setCancelText(getResources().getString(R.string.common_no));
        dialog.setConfirmText(getResources().getString(R.string.common_yes));
        dialog.setSaveClickListener(new ClearCacheDialog.SaveClickListener() {
            @Override
            public void SaveOnClick() {
                dialog.dismiss();
                // Only confirmation starts clearCache; cancel just closes the dialog.
                clearCache();
            }
        });
        dialog.setCancelClickListener(new ClearCacheDialog.CancelClickListener() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });
    }


    /**
     * 获取公共邮箱账号信息
     */
    private void publicEmailAccount() {
        // Asynchronous lookup. On failure the list keeps its previous contents and the error is
        // only logged.
        CodeLogin.getBindAccountInfo(new CodeLogin.AIRequestCallBack() {
            @Override
            public void failed(String msg, String msgCnName) {
                logger.info("获取公共邮箱账号失败======" + msg);
            }

            @Override
            public void success(String text) {
                BindAccountInfoBean bindAccountInfoBean = new Gson().fromJson(text, new TypeToken<BindAccountInfoBean>() {
                }.getType());
                // Entries are kept only when is_public equals "1" exactly, so null or any other
                // value counts as non-public.
                List<BindAccountInfoBean.DataBean> data = bindAccountInfoBean.getData();
                List<BindAccountInfoBean.DataBean> publicDataBeans = new ArrayList<BindAccountInfoBean.DataBean>();
                if(null!=data&&data.size()>0){
                    for (int i = 0; i < data.size(); i++) {
                        BindAccountInfoBean.DataBean dataBean = data.get(i);
                        String is_public = dataBean.getIs_public();
                        if("1".equals(is_public)){
                            publicDataBeans.add(dataBean);
                        }
                    }
                    // The whole reference is replaced, and only when the server returned data, so
                    // an empty response leaves the earlier list in place.
                    publicAccountList = publicDataBeans;
                }
            }
        });
    }

    private void unbind(String account, String accountUUID) {
        APP_INFO apo_info = new APP_INFO();
        // The app type is parsed from a fixed string and, together with the address, makes up the
        // app info sent to the SDK.
        int appType = Integer.parseInt("33");
        apo_info.setAppType(appType);
        apo_info.setAppAccount(account);
        // The token is looked up by mail address alone, using the first match; the later deletion
        // also filters by user account.
        LocalPlatformAuthToken platformAuthTokenList = LitePal.where("mailAddress = ?", account).findFirst(LocalPlatformAuthToken.class);
        // This full table read only decides which error applies when no token row matches this
        // address.
        List<LocalPlatformAuthToken> all = LitePal.findAll(LocalPlatformAuthToken.class);

        // Outcomes: a non-empty token and an available SDK either count a success (result 0) and
        // delete local data, or just log the result. An empty token or a missing row sets an error
        // code and shows a message.
        if (null != platformAuthTokenList) {
            String token = platformAuthTokenList.getToken();
            if (!TextUtils.isEmpty(token)) {
                ISDK instance = CipherCache.getIsdk();
                // With no SDK instance the account is silently neither counted nor flagged as an
                // error.
                if (null != instance) {
                    int i = instance.QCT_Unbind(token, apo_info);
                    // Local data is deleted only after the SDK confirms; a nonzero result leaves
                    // every local row in place.
                    if (i == 0) {
                        unbindNum++;
                        deleteMailAccountLocalData(account, accountUUID);
                    }else{
                        logger.info("QCT_Unbind result======" + i);
                    }
                }
            }else{
                unbindErrCode = 1;
                showMessage(getResources().getString(R.string.common_sdk_unbind_err), true);
            }
        }else{
            // Other tokens exist but none for this address gives code 1; an empty token table
            // gives code 3 with its own message.
            if(null!=all&&all.size()!=0){
                unbindErrCode = 1;
                showMessage(getResources().getString(R.string.common_sdk_unbind_err), true);
            }else{
                unbindErrCode = 3;
                showMessage(getResources().getString(R.string.common_sdk_unbind_err_three), true);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void setDefaultData() {
        // Seeding is guarded by two preference flags so each set runs only once. Without the first
        // flag, 8 domains and 12 keyword pairs are written; with it but without the second, only
        // the 6 later keyword pairs are added.
        String haveBeenAdded = SharePreferenceUtil.getHaveBeenAdded(SettingActivity.this);
        if (!"1".equals(haveBeenAdded)) { // 没有添加黑名单和关键字  1 已经添加过
            ArrayList<String> blackList = new ArrayList<String>();
            blackList.add("magvision.com");
            blackList.add("unioncyber.net");
            blackList.add("mailarchiva.cn");
            blackList.add("mobman.net");
            blackList.add("claquene.cn");
            blackList.add("mailrelay.cn");
            blackList.add("pinble.com");
            blackList.add("niletop.com");
            ArrayList<LocalBlackAndWhiteList> blackAndWhiteList = new ArrayList<LocalBlackAndWhiteList>();
            for (int i = 0; i < blackList.size(); i++) {
                LocalBlackAndWhiteList b = new LocalBlackAndWhiteList();
                String host = blackList.get(i);
                b.setNickName(host);
                b.setAddress(host);
                // Seeded entries get dataType "2" and type "1", so every seeded domain goes into
                // the blacklist.
                b.setDataType("2");
                b.setUuid(UuidUtil.generateUuid());
                b.setType("1"); // 1黑名单  2白名单
                blackAndWhiteList.add(b);
            }
            // Writes all rows in one saveAll call instead of saving each row in the loop.
            LitePal.saveAll(blackAndWhiteList);

            // The same list is reused for the Chinese keywords, paired by index with blackList_en;
            // the English list must be at least as long as the Chinese one.
            blackList.clear();
            blackList.add("验证");
            blackList.add("认证");
            blackList.add("费用");
            blackList.add("财务");
            blackList.add("付款");
            blackList.add("现金");
            blackList.add("身份验证");
            blackList.add("备案");
            blackList.add("补贴");
            blackList.add("退税");
            blackList.add("升级");
            blackList.add("扩容");
            ArrayList<String> blackList_en = new ArrayList<String>();
            blackList_en.add("verify");
            blackList_en.add("authentication");
            blackList_en.add("expense");
            blackList_en.add("financing");
            blackList_en.add("payment");
            blackList_en.add("cash");
            blackList_en.add("Identity authentication");
            blackList_en.add("For the record");
            blackList_en.add("subsidy");
            blackList_en.add("tax reimbursement");
            blackList_en.add("Upgrades");
            blackList_en.add("dilatation");
            ArrayList<KeywordList> blackAndKeywordList = new ArrayList<KeywordList>();
            for (int i = 0; i < blackList.size(); i++) {
                KeywordList b = new KeywordList();
                String host = blackList.get(i);
                String hostEn = blackList_en.get(i);
                b.setName(host);
                b.setNameEn(hostEn);
                // Every seeded keyword gets nameType "1".
                b.setNameType("1");
                blackAndKeywordList.add(b);
            }
            LitePal.saveAll(blackAndKeywordList);
            // Both flags are set so the smaller second seeding step below never repeats these
            // keywords.
            SharePreferenceUtil.setHaveBeenAdded(SettingActivity.this, "1");
            SharePreferenceUtil.setHaveBeenAddedTwo(SettingActivity.this, true);
        }else{
            // Adds the six keywords that match the last six of the full seed list, for installs
            // that already ran only the first seed.
            if (!SharePreferenceUtil.isHaveBeenAddedTwo(SettingActivity.this)) {
                ArrayList<String> blackList = new ArrayList<String>();
                blackList.add("身份验证");
                blackList.add("备案");
                blackList.add("补贴");
                blackList.add("退税");
                blackList.add("升级");
                blackList.add("扩容");
                ArrayList<String> blackList_en = new ArrayList<String>();
                blackList_en.add("Identity authentication");
                blackList_en.add("For the record");
                blackList_en.add("subsidy");
                blackList_en.add("tax reimbursement");
                blackList_en.add("Upgrades");
                blackList_en.add("dilatation");
                ArrayList<KeywordList> blackAndKeywordList = new ArrayList<KeywordList>();
                for (int i = 0; i < blackList.size(); i++) {
                    KeywordList b = new KeywordList();
                    String host = blackList.get(i);
                    String hostEn = blackList_en.get(i);
                    b.setName(host);
                    b.setNameEn(hostEn);
                    b.setNameType("1");
                    blackAndKeywordList.add(b);
                }
                LitePal.saveAll(blackAndKeywordList);
                // Set after saving, so this branch runs at most once once the flag is stored.
                SharePreferenceUtil.setHaveBeenAddedTwo(SettingActivity.this, true);
            }
        }
    }

    /**
     * 解绑后关闭vpn服务
     */
    private void vpnServiceStop() {
        // Becomes true if any remaining account ends with one of the two suffixes below; in that
        // case the VPN keeps running.
        boolean isSpeciallyNetNUll = false;
        List<LocalConfig> all = LitePal.findAll(LocalConfig.class);


        // The VPN is touched only when the notification checker reports an existing status. If so,
        // no accounts left stops it; otherwise it stops only when no account matches a suffix.
        if (NotificationChecker.getCurrentNotificationStatus(getApplicationContext()).exists) {
            if (null == all || all.size() == 0) {
                MyVpnService.stopVpnService(this);
            } else {
                for (int i = 0; i < all.size(); i++) {
                    String account = all.get(i).getAccount();
                    // Every remaining account is checked, because the flag only needs one match to
                    // keep the VPN running.
                    if (account.endsWith("securemail.example") || account.endsWith("mail.test")) {
                        isSpeciallyNetNUll = true;
                    }
                }
                if (!isSpeciallyNetNUll) {
                    MyVpnService.stopVpnService(this);
                }
            }
        }
    }

}
