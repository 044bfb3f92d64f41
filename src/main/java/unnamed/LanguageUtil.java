package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言、版本、设备信息，以及本版本的功能开关
 */
public class LanguageUtil {

    /** the time of the last click isClickAllowed let through */
    public static long lastClickTime;

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * True when the app shows in English.
     */
    public static boolean isEnglish(Context context) {
        return "en".equals(language(context));
    }

    /**
     * Same as isEnglish.
     */
    public static boolean isEnglishLanguage(Context context) {
        return isEnglish(context);
    }

    /**
     * True when the app shows in Chinese.
     */
    public static boolean isChineseLanguage(Context context) {
        return "zh".equals(language(context));
    }

    /**
     * Same as isChineseLanguage.
     */
    public static boolean isChineseLocale(Context context) {
        return isChineseLanguage(context);
    }

    /**
     * True when the device's language is not Chinese.
     */
    public static boolean isForeignLanguage() {
        return !"zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * True when the layout runs right to left.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * True, and the time noted, when at least interval ms passed since the last click let through.
     */
    public static boolean isClickAllowed(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context context) {
        String name = packageInfo(context).versionName;
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Same as getVersionName.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static long getVersionCode(Context context) {
        return packageInfo(context).getLongVersionCode();
    }

    /**
     * The device's maker, model and Android version, one per line.
     */
    public static List<String> getDeviceInfo() {
        List<String> info = new ArrayList<>();
        info.add("Brand: " + Build.BRAND);
        info.add("Model: " + Build.MODEL);
        info.add("Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
        return info;
    }

    /**
     * Same as getDeviceInfo.
     */
    public static List<String> getPhoneInfo() {
        return getDeviceInfo();
    }

    /**
     * The device's information and its languages, one per line.
     */
    public static List<String> getLanguageList() {
        List<String> info = getDeviceInfo();
        info.add("Languages: " + LocaleList.getDefault().toLanguageTags());
        return info;
    }

    /**
     * This build shows the privacy lock of a mail.
     */
    public static boolean isLockHidden() {
        return false;
    }

    /**
     * This build lets a sender see who holds the key of an encrypted mail.
     */
    public static boolean isGroupQueryDisabled() {
        return false;
    }

    /**
     * This build offers encryption when writing.
     */
    public static boolean isEncryptionHidden() {
        return false;
    }

    /**
     * This build lets a sender revoke the key of an encrypted mail.
     */
    public static boolean isRevocationDisabled() {
        return false;
    }
}
