/*
 * Application entry point. On start it installs the crash handler, initialises EmailKit, MicroKV
 * and LitePal, stores the application context statically, and uses reflection to mark the
 * hidden-API warning as shown and to enlarge CursorWindow. It also holds two app-wide singletons
 * that are built on first request: the mail EmailKit.Config, rebuilt from the MicroKV store named
 * by the saved user account, and the ISDK. Both lazy builders read the static context, so they
 * depend on onCreate having run.
 */
package com.sd.quantum.email;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.CursorWindow;
import android.text.TextUtils;

import com.quantumctek.qct_sdk.ISDK;
import com.quantumctek.qct_sdk.SDKFactory;
import com.sd.quantum.email.cipher.CipherBase;
import com.sd.quantum.email.crash.MyCrashHandler;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.smailnet.microkv.MicroKV;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.litepal.LitePal;

import unnamed.ResponseParser;
import unnamed.SdkInitCallback;

public class EmailApplication extends Application {
    /**
     * Application context set in onCreate; used by getConfig and setIsdk.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static EmailKit.Config config;
    private static ISDK isdk;


    /**
     * 获取 config
     */
    public static EmailKit.Config getConfig() {
        // Builds the config only while it is null. If configDB.b("account") is false, null is
        // returned and the next call tries again. The nick name falls back to the stored account
        // when the LocalConfig row has none.
        if (config == null) {
            MicroKV configDB = MicroKV.d(SharePreferenceUtil.getUserAccount(context), true);
            if (configDB.b("account")) {
                String account = configDB.g("account");
                LocalConfig localConfig = LitePal.where("account = ?", account).findFirst(LocalConfig.class);
                String nickNameMark = localConfig != null ? localConfig.getNickName() : "";
                if (TextUtils.isEmpty(nickNameMark)) {
                    if (TextUtils.isEmpty(account)) {
                        nickNameMark = "";
                    } else {
                        nickNameMark = account;
                    }
                }
                setConfig(config = new EmailKit.Config()
                        .setAccount(account)
                        .setPassword(configDB.g("password"))
                        .setSMTP(configDB.g("smtp_host"), configDB.f("smtp_port"), configDB.e("smtp_ssl"))
                        .setIMAP(configDB.g("imap_host"), configDB.f("imap_port"), configDB.e("imap_ssl"))
                        .setNickName(nickNameMark)
                        .setMailName(configDB.g("mailname")));
            }

        }
        return config;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取 isdk
     */
    public static ISDK getIsdk() {
        // Passing null to setIsdk triggers on-demand initialisation. If that fails, isdk stays
        // null and the next call retries.
        if (isdk == null) {
            setIsdk(null);
        }
        return isdk;
    }


    public static void setConfig(EmailKit.Config config) {
        EmailApplication.config = config;
    }

    public static void setIsdk(ISDK isdk) {
        if (isdk != null) {
            EmailApplication.isdk = isdk;
        } else {
            try {
                ISDK sdk = SDKFactory.getSdk();
                String dicPath = CipherBase.getSoftPath(context);
                sdk.QCT_SetKeyFilePath(dicPath);
                // The init response is parsed and its "result" value cast to Double. Only a result
                // of 0 stores the SDK; a failed cast or any other exception is printed and leaves
                // isdk unchanged.
                if (((Double) ResponseParser.parse(sdk.QCT_Init(context, new SdkInitCallback())).get("result")).doubleValue() == 0) {
                    EmailApplication.isdk = sdk;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyCrashHandler.getInstance().init(this);
        EmailKit.initialize(this);
        MicroKV.h(this);
        LitePal.initialize(this);
        context = getApplicationContext();
        try {
            closeAndroidPDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sets the private static sCursorWindowSize to 100 * 1024 * 1024 = 104,857,600 bytes
            // so larger query rows fit. Failure is only printed.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //设置CursorWindow缓存大小为100M
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭 Android P 上使用隐藏 API 时弹出的警告对话框
     */
    private void closeAndroidPDialog() {
        try {
            // Each reflective block is wrapped on its own, so a failure in the first does not skip
            // the second.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            // Sets mHiddenApiWarningShown on the current ActivityThread so the platform treats its
            // hidden-API warning dialog as already shown.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
