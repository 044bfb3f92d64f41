/*
 * Stores app settings and session values as typed entries in one private SharedPreferences file,
 * behind named getters and setters. Every accessor goes through getValue or saveValue. These pick
 * the typed SharedPreferences call from the runtime class of the default or of the saved value, so
 * a key must be written and read with the same Java type. Each getter supplies the default that is
 * returned while the key has never been written. Writes go through apply, so later reads in the
 * same process see them at once while the disk write finishes in the background.
 */
package com.sd.quantum.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sd.quantum.email.gdmy.R;

import unnamed.FolderUtils;

/**
 * sp操作类
 */
public final class SharePreferenceUtil {

    /**
     * Every accessor reads and writes this one file name, so renaming it would make all saved
     * settings appear unset.
     */
    private final static String FILE_NAME = "share_date";

    /**
     * The empty default from getAccountToken is what uploadFile in OKHttpUploadUtil treats as a
     * missing token.
     */
    private final static String ACCOUNT_TOKEN = "account_token";//记录登录密钥
    private final static String USER_ACCOUNT = "user_account";//记录当前登录的账号

    private final static String LAST_VCODE_SEND_TIME = "last_vcode_send_time";
    private final static String LAST_CRASH_LOG_PATH = "last_crash_log_path";

    private final static String QUICK_SPHERE_ALPHA = "quick_sphere_alpha";
    private final static String ITEM_CONTENT_SHOW_MODE = "item_content_show_mode";
    private final static String REPLY_TRANSMIT_PRE = "reply_transmit_pre";
    private final static String CURRENT_MAIL_FOLDER_NAME = "current_mail_folder_name";
    private final static String CURRENT_MAIL_FOLDER_NAME_EN = "current_mail_folder_name_en";

    /**
     * Key strings are case-sensitive and are what is persisted, so changing any of them, such as
     * this upper-case one, leaves data saved under the old key unread.
     */
    private final static String LOGIN_AGAIN = "LOGIN_AGAIN";

    private final static String SHOW_THEME = "show_theme"; //使用者选择的主题
    private final static String FOLLOW_SYSTEM_DARK_MODE = "follow_system_dark_mode";   //是否根据系统开启深色模式
    private final static String RT_APPEND_ATTACHMENT = "rt_append_attachment";//转发或回复是否带上附件
    private final static String SHOW_QUICK_REPLY = "show_quick_reply";   //是否显示快捷回复

    private final static String MAIL_LOAD_COUNT = "mail_load_count";//邮件加载条数

    private final static String HAVE_BEEN_ADDED = "have_been_added";
    private final static String HAVE_BEEN_ADDED_TWO = "have_been_added_two";
    private final static String HAVE_SHOW_POP = "have_show_pop";
    private final static String TEST_URL_CONFIG = "test_url_config";//测试系统地址栈选择
    private final static String FILL_SUCCESS_PLATFORM_ADDRESS = "fill_success_platform_address";//填写成功平台地址

    private final static String CURRENT_APP_MODE = "current_app_mode";
    private final static String PREVIOUS_VERSION_STABLE = "previous_version_stable";
    private final static String PREVIOUS_VERSION_BETA = "previous_version_beta";
    private final static String SHOW_VERSION_UPGRADE_TIP = "show_version_upgrade_tip";

    private final static String GESTURE_UNLOCK_VISIBLE = "gesture_unlock_visible";

    private final static String MSG_SIGN_TEXT = "msg_sign_text"; //签名

    private final static String FILTER_CONDITION_CHANGE = "filter_condition_change"; //过滤条件是否改变

    private final static String MAIN_PERMISSION = "show_permission_application"; //权限申请反馈弹窗

    private final static String CAMERA_PERMISSION = "show_permission_camera";

    /**
     * The stored key keeps this name, although its accessors are getMsgAction and setMsgAction.
     */
    private final static String FROM_WHICH_SCREEN_BACK = "from_which_screen_back";

    private final static String CIPHER_FILL_COUNT = "cipher_fill_count"; //记录电子密函填写了多少份

    private final static String PATTERN_LOCK = "pattern_lock"; //记录解锁图案

    private final static String OUTLOOK_ACCESS_TOKEN = "outLook_access_token";
    private final static String OUTLOOK_REFRESH_TOKEN = "outLook_refresh_token";
    private final static String OUTLOOK_EXPIRES_IN = "outLook_expires_in";
    private final static String OUTLOOK_TOKEN_THEN_TIME = "outLook_token_then_time";

    private final static String PLAY_SEND_SOUND = "play_send_sound"; //发送邮件的提示音
    private final static String PLAY_SEND_SOUND_ID = "play_send_sound_id"; //播放提示音的来源id

    private final static String SEND_OPEN_ENCRYPT = "send_open_encrypt"; //默认开启加密发送功能
    private final static String SEND_APPEND_SRC_MESSAGE = "send_append_src_message"; //转发或回复是否追加原邮件

    private final static String ALLOW_USE_AI_REPLAY = "ALLOW_USE_AI_REPLAY";//设置是否允许用户使用AI回复
    private final static String ALLOW_USE_AI_SUM = "ALLOW_USE_AI_SUM"; //设置是否允许用户使用AI摘要
    private final static String ALLOW_USE_AI_TRANSLATION = "ALLOW_USE_AI_TRANSLATION"; //设置是否允许用户使用AI翻译

    private SharePreferenceUtil(){
    }


    /**
     * Chooses the typed getter from the default's simple class name, so the default decides the
     * type read: 100 reads an int, and 0L reads a long. A null default throws NullPointerException
     * at getClass. Any other type returns null, which the unboxing casts in the typed getters
     * would turn into a NullPointerException.
     */
    public static Object getValue(Context context, String key, Object defaultObject) {

        String type = defaultObject.getClass().getSimpleName();

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            // If the key exists with a different stored type, SharedPreferences throws
            // ClassCastException instead of returning the default.
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void setLastCrashLogPath(Context context, String val) {
        saveValue(context, LAST_CRASH_LOG_PATH, val);
    }


    public static String getUserAccount(Context context) {
        // The empty-string default lets callers test with isEmpty instead of checking for null.
        return (String) getValue(context, USER_ACCOUNT, "");
    }

    public static void setUserAccount(Context context,String value) {
        saveValue(context, USER_ACCOUNT, value);
    }


    public static void setAccountToken(Context context,String value) {
        saveValue(context, ACCOUNT_TOKEN, value);
    }

    public static String getAccountToken(Context context) {
        return (String) getValue(context, ACCOUNT_TOKEN, "");
    }

    public static String getLastCrashLogPath(Context context) {
        return (String) getValue(context, LAST_CRASH_LOG_PATH, "");
    }

    public static void setQuickSphereAlpha(Context context,int alpha) {
        // The int is boxed to Integer and stored with putInt, matching the Integer default that
        // getQuickSphereAlpha reads with.
        saveValue(context, QUICK_SPHERE_ALPHA, alpha );
    }

    public static int getQuickSphereAlpha(Context context) {
        // Returns 100 until an alpha has been saved.
        return (int) getValue(context, QUICK_SPHERE_ALPHA, 100);
    }

    public static String getItemContentShowMode(Context context) {
        // Any string can be saved here; the getter does not check it against known modes.
        return (String) getValue(context, ITEM_CONTENT_SHOW_MODE, "item_content_mode_decode");
    }

    public static void setItemContentShowMode(Context context, String value) {
        saveValue(context, ITEM_CONTENT_SHOW_MODE, value);
    }

    public static String getReplyTransmitPre(Context context) {
        return (String) getValue(context, REPLY_TRANSMIT_PRE, "CH");
    }

    public static void setReplyTransmitPre(Context context,String value) {
        saveValue(context, REPLY_TRANSMIT_PRE, value);
    }

    public static String getCurrentMailFolderName(Context context) {
        // The default is fetched through FolderUtils.getStringById on every call rather than
        // stored, until a value has been saved.
        return (String) getValue(context, CURRENT_MAIL_FOLDER_NAME, FolderUtils.getStringById(R.string.email_inbox));
    }

    public static void setCurrentMailFolderName(Context context,String value) {
        saveValue(context, CURRENT_MAIL_FOLDER_NAME, value);
    }

    public static String getCurrentMailFolderNameEn(Context context) {
        // Stored separately from the display name above, with its own default; nothing in this
        // class keeps the two in step.
        return (String) getValue(context, CURRENT_MAIL_FOLDER_NAME_EN, "INBOX");
    }

    public static void setCurrentMailFolderNameEn(Context context,String value) {
        saveValue(context, CURRENT_MAIL_FOLDER_NAME_EN, value);
    }

    public static boolean isLoginAgain(Context context) {
        return (boolean) getValue(context, LOGIN_AGAIN, true);
    }

    public static void setLoginAgain(Context context,boolean value) {
        saveValue(context, LOGIN_AGAIN, value);
    }

    public static String getShowTheme(Context context) {
        return (String) getValue(context, SHOW_THEME, "ORG");
    }

    public static void setShowTheme(Context context,String value) {
        saveValue(context, SHOW_THEME, value);
    }

    public static boolean isFollowSystemDarkMode(Context context) {
        return (boolean) getValue(context, FOLLOW_SYSTEM_DARK_MODE, false);
    }

    public static void setFollowSystemDarkMode(Context context,boolean value) {
        saveValue(context, FOLLOW_SYSTEM_DARK_MODE, value);
    }

    public static boolean isRtAppendAttachment(Context context) {
        return (boolean) getValue(context, RT_APPEND_ATTACHMENT, true);
    }

    public static void setRtAppendAttachment(Context context,boolean value) {
        saveValue(context, RT_APPEND_ATTACHMENT, value);
    }

    public static boolean isShowQuickReply(Context context) {
        return (boolean) getValue(context, SHOW_QUICK_REPLY, true);
    }

    public static void setShowQuickReply(Context context, boolean value) {
        saveValue(context, SHOW_QUICK_REPLY, value);
    }

    public static int getMailLoadCount(Context context) {
        // Returns 10 until a count has been saved; the value is not range-checked on save or read.
        return (int) getValue(context, MAIL_LOAD_COUNT, 10);
    }

    public static void setMailLoadCount(Context context,int value) {
        saveValue(context, MAIL_LOAD_COUNT, value);
    }

    public static void setHaveBeenAdded(Context context, String value) {
        saveValue(context, HAVE_BEEN_ADDED, value);
    }

    public static String getHaveBeenAdded(Context context) {
        // A String flag with default "2", unlike the Boolean used for HAVE_BEEN_ADDED_TWO.
        return (String) getValue(context, HAVE_BEEN_ADDED, "2");
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException at saveValue's getClass
     * call.
     */
    public static void setHaveBeenAddedTwo(Context context, Boolean value) {
        saveValue(context, HAVE_BEEN_ADDED_TWO, value);
    }

    public static boolean isHaveBeenAddedTwo(Context context) {
        return (boolean) getValue(context, HAVE_BEEN_ADDED_TWO, false);
    }

    public static void setHaveShowPop(Context context, String value) {
        saveValue(context, HAVE_SHOW_POP, value);
    }

    public static String getHaveShowPop(Context context) {
        return (String) getValue(context, HAVE_SHOW_POP, "2");
    }

    public static void setTestUrlConfig(Context context, String value) {
        saveValue(context, TEST_URL_CONFIG, value);
    }

    public static String getTestUrlConfig(Context context) {
        // Returns "CONFIG1" until another choice has been saved.
        return (String) getValue(context, TEST_URL_CONFIG, "CONFIG1");
    }

    public static void setFillSuccessPlatformAddress(Context context, String value) {
        saveValue(context, FILL_SUCCESS_PLATFORM_ADDRESS, value);
    }

    public static String getFillSuccessPlatformAddress(Context context) {
        return (String) getValue(context, FILL_SUCCESS_PLATFORM_ADDRESS, "");
    }

    public static void setCurrentAppMode(Context context, String value) {
        saveValue(context, CURRENT_APP_MODE, value);
    }

    public static String getCurrentAppMode(Context context) {
        // Returns "stable" until another mode has been saved.
        return (String) getValue(context, CURRENT_APP_MODE, "stable");
    }

    public static void setPreviousVersionStable(Context context, String value) {
        saveValue(context, PREVIOUS_VERSION_STABLE, value);
    }

    public static void setPreviousVersionBeta(Context context, String value) {
        saveValue(context, PREVIOUS_VERSION_BETA, value);
    }

    public static void setGestureUnlockVisible(Context context, boolean value) {
        saveValue(context, GESTURE_UNLOCK_VISIBLE, value);
    }

    public static boolean isGestureUnlockVisible(Context context) {
        return (boolean) getValue(context, GESTURE_UNLOCK_VISIBLE, true);
    }

    /**
     * What another screen did to a mail that the list still shows: "1" read, "2" delete, "3" star, "" nothing.
     */
    public static String getMsgAction(Context context) {
        return (String) getValue(context, FROM_WHICH_SCREEN_BACK, "");
    }

    public static void setMsgAction(Context context, String value) {
        saveValue(context, FROM_WHICH_SCREEN_BACK, value);
    }

    public static void setMsgSignText(Context context, String value) {
        saveValue(context, MSG_SIGN_TEXT, value);
    }

    public static String getMsgSignText(Context context) {
        return (String) getValue(context, MSG_SIGN_TEXT, "");
    }

    public static void setFilterConditionChange(Context context, String value) {
        saveValue(context, FILTER_CONDITION_CHANGE, value);
    }

    public static String getFilterConditionChange(Context context) {
        return (String) getValue(context, FILTER_CONDITION_CHANGE, "");
    }

    public static void setShowPermissionApplication(Context context, boolean value) {
        saveValue(context, MAIN_PERMISSION, value);
    }

    public static boolean isShowPermissionApplication(Context context) {
        return (boolean) getValue(context, MAIN_PERMISSION, true);
    }

    public static void setPatternLock(Context context, String value) {
        saveValue(context, PATTERN_LOCK, value);
    }

    public static String getPatternLock(Context context) {
        return (String) getValue(context, PATTERN_LOCK, "");
    }

    public static void setOutlookAccessToken(Context context, String value) {
        saveValue(context, OUTLOOK_ACCESS_TOKEN, value);
    }

    public static void setOutlookRefreshToken(Context context, String value) {
        saveValue(context, OUTLOOK_REFRESH_TOKEN, value);
    }

    public static void setShowPermissionCamera(Context context, boolean value) {
        saveValue(context, CAMERA_PERMISSION, value);
    }

    public static boolean isShowPermissionCamera(Context context) {
        return (boolean) getValue(context, CAMERA_PERMISSION, true);
    }

    public static void setOutlookExpiresIn(Context context, int value) {
        // The int is boxed to Integer and stored with putInt; getOutlookExpiresIn reads it back
        // with an Integer default to match.
        saveValue(context, OUTLOOK_EXPIRES_IN, value);
    }

    public static void setOutlookTokenThenTime(Context context, long value) {
        // Stored with putLong, so the matching getter must pass a Long default.
        saveValue(context, OUTLOOK_TOKEN_THEN_TIME, value);
    }

    public static String getOutlookRefreshToken(Context context) {
        return (String) getValue(context, OUTLOOK_REFRESH_TOKEN, "");
    }

    public static int getOutlookExpiresIn(Context context) {
        return (int) getValue(context, OUTLOOK_EXPIRES_IN, 0);
    }

    public static long getOutlookTokenThenTime(Context context) {
        // The 0L default is required. A plain 0 would box to Integer and call getInt on a long
        // entry, which throws ClassCastException. Casting an Integer result to long would also
        // fail.
        return (long) getValue(context, OUTLOOK_TOKEN_THEN_TIME, 0L);
    }

    public static boolean isPlaySendSound(Context context) {
        return (boolean) getValue(context, PLAY_SEND_SOUND, true);
    }

    public static void setPlaySendSound(Context context, boolean value) {
        saveValue(context, PLAY_SEND_SOUND, value);
    }

    public static int getPlaySendSoundId(Context context) {
        // Returns -1 until a sound id has been saved.
        return (int) getValue(context, PLAY_SEND_SOUND_ID, -1);
    }

    public static void setPlaySendSoundId(Context context, int value) {
        saveValue(context, PLAY_SEND_SOUND_ID, value);
    }

    public static boolean isSendOpenEncrypt(Context context) {
        return (boolean) getValue(context, SEND_OPEN_ENCRYPT, true);
    }

    public static void setSendOpenEncrypt(Context context, boolean value) {
        saveValue(context, SEND_OPEN_ENCRYPT, value);
    }

    public static boolean isSendAppendSrcMessage(Context context) {
        return (boolean) getValue(context, SEND_APPEND_SRC_MESSAGE, true);
    }

    public static void setSendAppendSrcMessage(Context context, boolean value) {
        saveValue(context, SEND_APPEND_SRC_MESSAGE, value);
    }

    public static void setAllowUseAiReplay(Context context, boolean value) {
        saveValue(context, ALLOW_USE_AI_REPLAY, value);
    }

    public static boolean isAllowUseAiReplay(Context context) {
        return (boolean) getValue(context, ALLOW_USE_AI_REPLAY, false);
    }

    public static void setAllowUseAiSum(Context context, boolean value) {
        saveValue(context, ALLOW_USE_AI_SUM, value);
    }

    public static boolean isAllowUseAiSum(Context context) {
        return (boolean) getValue(context, ALLOW_USE_AI_SUM, false);
    }

    public static void setAllowUseAiTranslation(Context context, boolean value) {
        saveValue(context, ALLOW_USE_AI_TRANSLATION, value);
    }

    public static boolean isAllowUseAiTranslation(Context context) {
        return (boolean) getValue(context, ALLOW_USE_AI_TRANSLATION, false);
    }

    /**
     * Writes by the value's runtime class, mirroring getValue. A value of any other type still
     * reaches apply with no change, so nothing is stored, and a null value throws
     * NullPointerException.
     */
    public static void saveValue(Context context, String key, Object ob){
        String type = ob.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sharedPreferences.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) ob);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) ob);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) ob);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) ob);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) ob);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, without
        // reporting a failure.
        editor.apply();
    }

}
