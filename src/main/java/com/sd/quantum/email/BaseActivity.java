/*
 * Shared base for the app's screens. On creation it registers the activity with ActivityStack,
 * applies the saved dark mode, theme style and status-bar look, defers data loading until the main
 * looper first goes idle, and subscribes to EventBus. Static fields (the single-thread executor,
 * the last resumed activity and the token-dialog click flag) are shared by every subclass
 * instance. Sticky token-expiry and unbind events show dialogs over the last resumed activity.
 * Confirming token expiry, or waiting five seconds, leads to logout2, which blanks the stored
 * account and token and restarts at SplashActivity. Session restoration routes to the main,
 * pattern-check or add-account screen.
 */
package com.sd.quantum.email;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.sd.quantum.email.activity.AddContactActivity;
import com.sd.quantum.email.activity.AddCountActivity;
import com.sd.quantum.email.activity.ContactDetailActivity;
import com.sd.quantum.email.activity.LoginActivity;
import com.sd.quantum.email.activity.PatternVerifyActivity;
import com.sd.quantum.email.activity.PersonInfoProtectActivity;
import com.sd.quantum.email.activity.RegisterLoginActivity;
import com.sd.quantum.email.activity.RequestCodeActivity;
import com.sd.quantum.email.activity.SplashActivity;
import com.sd.quantum.email.activity.ThirdPartyExplainActivity;
import com.sd.quantum.email.activity.UserServiceAgreementActivity;
import com.sd.quantum.email.event.TokenExpiredEvent;
import com.sd.quantum.email.event.UnbindMailEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.PhotoPreviewActivity;
import com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.UIDHandler;
import com.sd.quantum.email.service.MessageSyncService;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.CustomProgressDialog;
import com.sd.quantum.email.widget.CustomToast;
import com.sd.quantum.email.widget.GlobalDialog;
import com.sd.quantum.email.widget.EmailWidgetHelper;
import com.smailnet.microkv.MicroKV;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ThemeColorUtil;
import unnamed.FolderUtils;
import unnamed.UuidUtil;
import unnamed.ToastUtil;
import unnamed.ScreenUtil;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static Logger logger = LoggerFactory.getLogger(BaseActivity.class);
    private Toast baseToast;
    /**
     * Fallback ARGB colours; applyTheme overwrites both with the values of the theme style it
     * selects.
     */
    public int primaryColor = 0xFFD7211E;
    public int accentColor = 0xFFD63E3C;
    public int pageState;
    /**
     * Static, so one executor is shared by all activities. obtainExecutor replaces it, and
     * onBackPressed in any activity shuts it down.
     */
    public static ExecutorService executor;

    /**
     * Per-instance handle. A null value means no token dialog exists, so the next expiry event
     * builds a new one; both dismissal paths reset it to null.
     */
    private EmailWidgetHelper tokenDialog;
    public AlertDialog illegalDialog;
    /**
     * Set only in onResume and never cleared here, so it holds whichever activity resumed last.
     * The event handlers use it as the dialog host, which need not be the activity receiving the
     * event.
     */
    private static Context currentActivity;
    /**
     * Static flag set when the user confirms the token dialog, so the pending five-second timer
     * does not dismiss and log out a second time; the timer resets it to false.
     */
    private static boolean tokenDialogClick = false;


    /**
     * Looks up a vendor-specific window flag and a setExtraFlags method by reflection. On builds
     * without them the lookup throws, the exception is swallowed and false is returned; true means
     * the call was made.
     */
    public static boolean setMiuiDarkStatusBar(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // dark passes the flag as both arguments; the else branch passes 0 with the
                    // same flag as the second argument.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Always returns a fresh single-thread executor. A live previous executor is first stopped
     * with shutdownNow, which interrupts its running task and drops queued ones. Because the field
     * is static, a call from one activity cancels work queued by another.
     */
    public static ExecutorService obtainExecutor() {
        if (BaseActivity.executor != null && !BaseActivity.executor.isShutdown()) {
            BaseActivity.executor.shutdownNow();
            BaseActivity.executor = Executors.newSingleThreadExecutor();
        } else {
            BaseActivity.executor = Executors.newSingleThreadExecutor();
        }
        return BaseActivity.executor;
    }

    /**
     * Static so it can run from a dialog listener with any Context. FLAG_ACTIVITY_NEW_TASK with
     * CLEAR_TASK lets a non-activity context start the splash screen and removes the whole
     * existing back stack.
     */
    public static  void logout2(Context context) {
        MessageSyncService messageSyncService = new MessageSyncService();
        messageSyncService.stopTimers();
        SharePreferenceUtil.setUserAccount(context, "");
        SharePreferenceUtil.setAccountToken(context, "");
        Intent intent1 = new Intent(context, SplashActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent1);
    }




    /**
     * Returns true as soon as any running process reported by ActivityManager has the app's
     * package name. Activity lifecycle state is not inspected.
     */
    private boolean isActivityVisible() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcInfo : procInfos) {
            if (runningProcInfo.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * setSystemUiVisibility replaces the whole flag set. dark=true adds LIGHT_STATUS_BAR, which
     * draws dark icons on a light bar; false drops it and adds LAYOUT_STABLE.
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void setStatusBarColor(int color) {

        try {
            Window window = getWindow();

            // The translucent flag must be cleared and bar-background drawing enabled, or the
            // colour set below is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            // 设置状态栏颜色
            window.setStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates and shows a dialog only when none exists. Content, tip, single button and confirm
     * listener are reapplied on every call. The dialog is built on the passed context, usually the
     * last resumed activity, but is stored in this instance's field.
     */
    private void showTokenDialog(Context context) {
        if (tokenDialog == null) {
            tokenDialog = new EmailWidgetHelper(context);
            tokenDialog.show();
        }
        tokenDialog.setContent(FolderUtils.getStringById(R.string.main_mail_token_content));
        tokenDialog.setTip(FolderUtils.getStringById(R.string.main_mail_token_tip));
        tokenDialog.setSingleButton();
        tokenDialog.setConfirmListener(new EmailWidgetHelper.ConfirmListener() {
            @Override
            public void SaveOnClick() {
                // The flag is raised before dismissing so the scheduled timer, when it fires, only
                // resets it instead of logging out again.
                setTokenDialogClick(true);
                getTokenDialog(BaseActivity.this).dismiss();
                setTokenDialog(BaseActivity.this, null);
                logout2(context);
            }
        });

        if (tokenDialog.isShowing()) {
            // Timer runs on its own thread, so the check hops to the UI thread before touching the
            // dialog.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isTokenDialogClick()) {
                                setTokenDialogClick(false);
                            } else {
                                // Skips the automatic logout if this activity is already going
                                // away; the dialog field is then left as it is.
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                if (getTokenDialog(BaseActivity.this) != null && getTokenDialog(BaseActivity.this).isShowing()) {
                                    getTokenDialog(BaseActivity.this).dismiss();
                                    setTokenDialog(BaseActivity.this, null);
                                    logout2(context);
                                }
                            }

                        }
                    });

                }
            }, 5000);
        }
    }


    /**
     * onUiThread=true posts the call through runOnUiThread, so worker threads can use it. False
     * calls directly and must come from the main thread. showProgressDialog2, showMessage and
     * showToast follow the same switch.
     */
    public void dismissProgressDialog(boolean onUiThread) {
        try {
            if (onUiThread) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.sd.quantum.email.widget.CustomProgressDialog.dismissProgress();
                    }
                });
            } else {
                com.sd.quantum.email.widget.CustomProgressDialog.dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the sync timers and sends the user to the home screen. No activity is finished here,
     * so the app's activities stay in memory.
     */
    public void exitApp() {
        try {
            MessageSyncService messageSyncService = new MessageSyncService();
            messageSyncService.stopTimers();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            logger.error("退出应用时发生异常: " + e.getMessage());
        }
    }

    public void hideKeyboard() {
        // hideSoftInputFromWindow needs the focused window's token; with no focused view nothing
        // is hidden.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            //隐藏键盘
            ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE)))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only MODE_NIGHT_YES counts; MODE_NIGHT_AUTO and MODE_NIGHT_NO both return false.
     */
    public boolean isNightMode() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    /**
     * 尝试恢复会话；找不到对应账号时进入添加账号页面
     */
    public void restoreSession(String gidPkgName) {
        // The same name both initialises UuidUtil and selects the MicroKV store. Flow: a false
        // config.b("account") goes to the add-account page. A stored account with no matching
        // LocalConfig row also goes there. Otherwise an EmailKit.Config is built from the store
        // and the next screen is chosen.
        UuidUtil.init(gidPkgName);
        MicroKV config = MicroKV.d(gidPkgName, true);
        if (!config.b("account")) {
            toAccountActivity();
            return;
        }
        String nickName = config.g("account");
        List<LocalConfig> localConfigList = LitePal.findAll(LocalConfig.class);
        boolean haveCurrentAccount = false;
        // A null account, null list or empty list leaves haveCurrentAccount false and goes to the
        // add-account page.
        if (nickName != null && localConfigList != null && localConfigList.size() > 0) {
            for (LocalConfig localConfig : localConfigList) {
                if (nickName.equals(localConfig.getAccount())) {
                    haveCurrentAccount = true;
                    break;
                }
            }
        }
        if (!haveCurrentAccount) {
            toAccountActivity();
            return;
        }
        String accountRSA = null;
        if (config.b("account")) {
            accountRSA = config.g("account");
            LocalConfig localConfig = LitePal.where("account = ?", accountRSA).findFirst(LocalConfig.class);
            String nickNameMark = localConfig != null ? localConfig.getNickName() : "";
            if (TextUtils.isEmpty(nickNameMark)) {
                if (TextUtils.isEmpty(nickName)) {
                    nickNameMark = "";
                } else {
                    nickNameMark = nickName;
                }
            }
            EmailApplication.setConfig(new EmailKit.Config()
                    .setAccount(accountRSA)
                    .setPassword(config.g("password"))
                    .setSMTP(config.g("smtp_host"), config.f("smtp_port"), config.e("smtp_ssl"))
                    .setIMAP(config.g("imap_host"), config.f("imap_port"), config.e("imap_ssl"))
                    .setNickName(nickNameMark)
                    .setMailName(config.g("mailname")));
            // A failure to read the load count is only printed; the session continues with
            // whatever count UIDHandler already had.
            try {
                UIDHandler.setLoadCount(SharePreferenceUtil.getMailLoadCount(BaseActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String lockPattern = SharePreferenceUtil.getPatternLock(BaseActivity.this);
            Intent intent = new Intent();
            // An empty saved pattern opens MainActivity directly; otherwise PatternVerifyActivity
            // checks it first. CLEAR_TASK drops this activity and the rest of the stack.
            if (TextUtils.isEmpty(lockPattern)) {
                intent.setClass(BaseActivity.this, MainActivity.class);
            } else {
                intent.setClass(BaseActivity.this, PatternVerifyActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_show_first, R.anim.anim_dismiss_first);
        } else {
            toAccountActivity();
        }
    }

    /**
     * 应用深色模式、主题色和状态栏样式
     */
    public void applyTheme() {
        // 1. 首先应用深色模式设置
        try {
            // Dark mode is used only when follow-system is on and the system is in night mode.
            // Follow-system off always gives light, even on a dark system. setDefaultNightMode
            // applies to the whole app.
            boolean isFollowSystem = SharePreferenceUtil.isFollowSystemDarkMode(BaseActivity.this);
            boolean isSystemDark = isNightMode();
            
            if (isFollowSystem && isSystemDark) {
                // 跟随系统且系统是深色模式 -> 使用深色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                // 否则 -> 使用浅色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 2. 然后应用自定义主题色
        String colorName = SharePreferenceUtil.getShowTheme(BaseActivity.this);
        // A name matching no case keeps the theme declared for the activity. setTheme affects only
        // views inflated after it.
        switch (colorName) {
            case "ORANGE":
                setTheme(R.style.Theme_QEmail_ORANGE);
                break;
            case "ORG":
                setTheme(R.style.Theme_QEmail_ORG);
                break;
            case "BLUE":
                setTheme(R.style.Theme_QEmail_BLUE);
                break;
            case "GREEN":
                setTheme(R.style.Theme_QEmail_GREEN);
                break;
            case "PURPLE":
                setTheme(R.style.Theme_QEmail_PURPLE);
                break;
            case "BLACK":
                setTheme(R.style.Theme_QEmail_BLACK);
                break;
        }
        // Read after setTheme so the colours come from the chosen style.
        primaryColor = ThemeColorUtil.getPrimaryColor(this);
        accentColor = ThemeColorUtil.getAccentColor(this);

        // Photo previews get a black bar. The listed account, agreement and contact screens get a
        // white bar with dark icons. Every other activity keeps the theme's own status bar.
        if (this instanceof PhotoPreviewActivity || this instanceof PhotoSinglePreviewActivity) {
            setStatusBarColor(Color.BLACK);

        } else {
            if (this instanceof SplashActivity
                    || this instanceof LoginActivity
                    || this instanceof AddCountActivity
                    || this instanceof UserServiceAgreementActivity
                    || this instanceof PersonInfoProtectActivity
                    || this instanceof ThirdPartyExplainActivity
                    || this instanceof RequestCodeActivity
                    || this instanceof RegisterLoginActivity
                    || this instanceof AddContactActivity
                    || this instanceof ContactDetailActivity
            ) {
                setStatusBarColor(Color.WHITE);
                try {
                    setAndroidNativeLightStatusBar(this, true);
                    setMiuiDarkStatusBar(this, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Empty default so subclasses can pass this as a click listener and override only what they
     * handle.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Each call schedules its own cancel 2000 ms later through a Timer whose task hops back to the
     * UI thread. Any exception while showing is reported as a plain toast of the exception text.
     */
    public void showToast(final Context context, final String title, final String content, final int colorType, final boolean isShowLoading, boolean onUiThread) {
        try {
            if (onUiThread) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(context, title, content, colorType, isShowLoading);
                    }
                });
            } else {
                CustomToast.showToast(context, title, content, colorType, isShowLoading);
            }
            // 创建一个Timer
            Timer timer = new Timer();
            // 设定一个2000毫秒后执行的任务
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    //在指定毫秒结束后调用
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CustomToast.cancelToast();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(e.toString(), false);
        }
    }

    public void showIllegalDialog(String gidPkgName) {
        // Builds a new dialog only when none is showing, so repeated calls while it is up do
        // nothing.
        if (illegalDialog == null || !illegalDialog.isShowing()) {
            LinearLayout illegalDialogLL = (LinearLayout) View.inflate(this, R.layout.db_illegal_dialog, null);
            illegalDialog = new AlertDialog.Builder(this).create();
            illegalDialog.setView(illegalDialogLL);
            Window win = illegalDialog.getWindow();
            // Transparent window background so only the inflated layout's own shape is drawn.
            win.setBackgroundDrawable(new ColorDrawable(0));
            win.setGravity(Gravity.CENTER);
            illegalDialog.show();
            WindowManager.LayoutParams lp = win.getAttributes();
            // Integer arithmetic. For a screen 1920 px tall, height = 1920/4*3 = 1440 and y =
            // 1920/9 = 213.
            lp.height = ScreenUtil.getScreenHeight(this) / 4 * 3;
            lp.y = (ScreenUtil.getScreenHeight(this) / 9);
            win.setAttributes(lp);
            illegalDialog.findViewById(R.id.db_delete_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    illegalDialog.dismiss();
                    // Confirm retries session restoration with the same name; cancel below just
                    // finishes this activity.
                    restoreSession(gidPkgName);
                }
            });
            illegalDialog.findViewById(R.id.db_delete_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    illegalDialog.dismiss();
                    finish();
                }
            });
        }
    }

    public void showProgressDialog2(final Context context, final String content, final boolean cancelable, boolean onUiThread) {
        try {
            if (onUiThread) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgressDialog.showProgress(context, content, cancelable);
                    }
                });
            } else {
                CustomProgressDialog.showProgress(context, content, cancelable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(e.toString(), false);
        }
    }

    public void showMessage(final String message, boolean onUiThread) {
        if (onUiThread) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The application context is used so the toast does not depend on this
                    // activity staying alive.
                    ToastUtil.show(getApplicationContext(), message);
                }
            });
        } else {
            ToastUtil.show(getApplicationContext(), message);
        }
    }

    public void toAccountActivity() {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. After one second it opens AddCountActivity with activityType 1 and
        // finishes this activity; each call posts its own delayed launch.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(BaseActivity.this, AddCountActivity.class);
            intent.putExtra("activityType", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_show_first, R.anim.anim_dismiss_first);
            finish();
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        try {
            if (BaseActivity.executor != null && !BaseActivity.executor.isShutdown()) {
                // shutdown lets queued tasks finish but refuses new ones; obtainExecutor must then
                // be called again before more work is submitted.
                BaseActivity.executor.shutdown();
            }
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: applyTheme runs before any subclass inflates views, and EventBus
        // registration comes last.
        ActivityStack.getInstance().addActivity(this);
        applyTheme();
        // Returning false removes the handler after its first run, so both hooks run once, when
        // the main queue first goes idle. Each hook's exception is shown as a toast and does not
        // stop the other.
        Looper.myQueue().addIdleHandler(() -> {
            try {
                onIdlePrepare();
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(e.toString(), false);
            }
            try {
                onIdleFinish();
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(e.toString(), false);
            }
            return false;
        });
        // Both subscribers are sticky, so the latest stored UnbindMailEvent and TokenExpiredEvent
        // are delivered right on registration; onDestroy must unregister to match.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("SuspiciousIndentation")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(UnbindMailEvent event) {
        logger.info("定时onMessageEvent(UnbindMailEvent event)----接收到通知");
        // Every registered activity receives the event. Each shows the message only if it is
        // non-empty, an activity has resumed and the package's process is listed, and always on
        // currentActivity rather than on itself.
        if (!TextUtils.isEmpty(event.message)) {
            if (currentActivity != null) {
                logger.info("定时onMessageEvent(UnbindMailEvent event)----currentActivity!= null");
                if (isActivityVisible()) {
                    logger.info("定时onMessageEvent(UnbindMailEvent event)----isActivityVisible()");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalDialog.getInstance(getCurrentActivity())
                                    .showMessage(event.message);
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume overwrites the shared reference used as the dialog host.
        currentActivity = this;
    }

    @SuppressLint("SuspiciousIndentation")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(TokenExpiredEvent event) {
        logger.info("定时onMessageEvent(TokenExpiredEvent event)----接收到通知");
        // Ignored unless expired is true. The dialog is hosted by the last resumed activity but
        // tracked in this instance's tokenDialog field.
        if (event.expired) {
            if (currentActivity != null) {
                if (isActivityVisible()) {
                    logger.info("定时onMessageEvent(UnbindMailEvent event)----isActivityVisible()");
                    showTokenDialog(currentActivity);
                }
            }
        }

    }

    public void onIdlePrepare() {
    }

    /**
     * Subclasses overriding this without calling super skip initData.
     */
    public void onIdleFinish() {
        initData();
    }

    /**
     * Loads the screen's data once its views are set up; runs from onIdleFinish.
     */
    public void initData() {
    }

    /**
     * Static accessors used from the anonymous listener and timer callbacks to read and clear a
     * given activity's dialog field.
     */
    public static EmailWidgetHelper getTokenDialog(BaseActivity baseActivity) {
        return baseActivity.tokenDialog;
    }

    public static void setTokenDialog(BaseActivity baseActivity, EmailWidgetHelper tokenDialog) {
        baseActivity.tokenDialog = tokenDialog;
    }

    public static Context getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isTokenDialogClick() {
        return tokenDialogClick;
    }

    public static void setTokenDialogClick(boolean tokenDialogClick) {
        BaseActivity.tokenDialogClick = tokenDialogClick;
    }
}
