/*
 * Brings up the quantum key SDK and then brokers group key requests through it, all through static
 * state. init picks a credential type: either a SIM hard key through the SIM card SDK, or
 * downloaded soft key files that checkPath verifies. It then calls init_sdk, which starts
 * QCT_Init; a zero result leads to platform auth, and auth success stores the token, sets succeed
 * and records the token's validity in LitePal. Later calls such as initGroupSession,
 * getPassword2Key and getApplyRecordsWithGroupID send nothing to the SDK until succeed is true.
 * They keep their callback in a single static slot, and the matching QCT_on handler registered in
 * init_sdk reads that slot back. Failures retry through tryCount and the ukey type fallback, and
 * reload clears state so the next init runs in full.
 */
package com.sd.quantum.email.cipher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quantumctek.qct_sdk.ISDK;
import com.quantumctek.qct_sdk.ISDKCallback;
import com.quantumctek.qct_sdk.SDKFactory;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.event.ApplyRecordsWithGroupID;
import com.sd.quantum.email.event.GetGroupMembers;
import com.sd.quantum.email.event.RefreshCipherEvent;
import com.sd.quantum.email.event.UpdateGroupMembersEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalPlatformAuthToken;
import com.sd.quantum.email.table.LocalServicePlatform;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.EmailWidgetHelper;
import com.smailnet.microkv.MicroKV;
import com.zdxlz.simkey.define.ConnectedListen;
import com.zdxlz.simkey.skf.ZdxlzSkfSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.ResponseParser;
import unnamed.UuidUtil;

/**
 *
 * 自定义cipher实现
 */
public class CipherCache {

    private static final String TAG = "CipherCache";
    /**
     * Shared SDK handle, null before init and again after reload. The request methods skip the SDK
     * call while it is null.
     */
    private static ISDK isdk = null;
    /**
     * Last failure text, written by checkPath and by the failure paths and read back through
     * getErrorMsg or getLastErrorMsg.
     */
    private static String errorMsg = "";
    /**
     * Platform token from a successful QCT_onPlatformAuth, passed to the group session, member and
     * apply record requests.
     */
    private static String token;
    /**
     * Retries used by the current init or auth attempt. It is compared with MAX_TRY_COUNT and
     * reset to 0 on auth success and when switching ukey type.
     */
    private static int tryCount;
    private static int accountTryCount;
    /**
     * Index into ukeyTypeList of the type being tried after repeated medium failures. It is reset
     * to 0 whenever QCT_Init succeeds.
     */
    private static int ukeyTypeYryCount;
    /**
     * With a limit of 2, a failing step runs three times: attempts at tryCount 0, 1 and 2, with
     * the last one falling through to the error path.
     */
    private static int MAX_TRY_COUNT = 2;
    /**
     * Set true only after platform auth succeeds. init returns at once while it is true, and
     * reload clears it.
     */
    public static boolean succeed = false;
    /**
     * Fallback order of ukey types, walked by ukeyTypeYryCount when QCT_Init keeps reporting a
     * medium failure.
     */
    private static List<String> ukeyTypeList = new ArrayList<>(Arrays.asList("0","6"));
    /**
     * Current type sent as UkeyType. "0" takes the SIM SDK path and any other value takes the
     * downloaded key file path. It persists across init calls, so a fallback to "6" stays until
     * something changes it.
     */
    public static String ukeyType = "0";

    /**
     * Set from ukeyType on each platform auth result, and cleared when the SIM SDK fails to
     * connect.
     */
    public static boolean isHardKey = false;
    public static boolean hardKeyIsAuth = false;
    private static Logger logger = LoggerFactory.getLogger(CipherCache.class);
    /**
     * Receives group session results. It is one slot only, so a newer initGroupSession or
     * initGroupSessionId call replaces the listener of an older pending one.
     */
    private static SessionCallBack sessionCallBack;
    private static SessionIdCallBack sessionIdCallBack;
    /**
     * Maps group id to session handler. It is filled on each successful group session and emptied
     * by init and reload.
     */
    private static Map<String, String> map = new HashMap<>();
    private static Password2KeyCallBack password2KeyCallBack;
    /**
     * Only consulted when invokeType is 2.
     */
    private static ApplyRecordsCallBack applyRecordsCallBack;
    /**
     * Routes QCT_onInquireApplyRecordsWithGroupID: 2 goes to applyRecordsCallBack, and any other
     * value goes to an EventBus event.
     */
    private static int invokeType = 1;
    /**
     * Caller value handed back unchanged with the records.
     */
    private static int position;
    /**
     * Address of the pending token refresh. It selects the LocalPlatformAuthToken row that is
     * updated when PlatformAuthType is "1".
     */
    private static String mailAddressRe;
    private static PlatformAuthCallback platformAuthCallback = null;
    //1 更新SDK token时使用
    public static String PlatformAuthType = "";

    /**
     * Checks the soft key directory in a fixed order and stops at the first problem, storing a
     * step-specific localized message in errorMsg and returning false. It returns true only if all
     * of these hold: the root has at least two entries, a cipher entry exists, a Files directory
     * has at least three entries, and the check, config and fillkey files are inside Files.
     */
    public static boolean checkPath(Context context) {
        String softPath = CipherBase.getSoftPath(context);
        File softFile = new File(softPath);
        if (!softFile.exists()) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip);
            return false;
        }
        File[] totalFiles = softFile.listFiles();
        // listFiles gives null when the path is not a readable directory, and the length below 2
        // test already covers the empty case.
        if (totalFiles == null || totalFiles.length == 0 || totalFiles.length < 2) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip_two);
            return false;
        }
        String cipher = softPath + "/cipher";
        File cipherFile = new File(cipher);
        if (!cipherFile.exists()) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip_three);
            return false;
        }
        String file = softPath + "/Files";
        File realFile = new File(file);
        if (!realFile.exists()) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip_four);
            return false;
        }
        File[] files = realFile.listFiles();
        if (files == null || files.length < 3) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip_five);
            return false;
        }
        String checkCipher = file + "/cipher_QuantumApp_check.bin";
        File checkCipherFile = new File(checkCipher);
        if (!checkCipherFile.exists()) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip_six);
            return false;
        }
        String configCipher = file + "/cipher_QuantumApp_config";
        File configCipherFile = new File(configCipher);
        if (!configCipherFile.exists()) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip_seven);
            return false;
        }
        String fillkeyCipher = file + "/cipher_QuantumApp_fillkey.bin";
        File fillkeyCipherFile = new File(fillkeyCipher);
        if (!fillkeyCipherFile.exists()) {
            errorMsg = context.getResources().getString(R.string.main_fill_tip_eight);
            return false;
        }
        return true;
    }

    public static int getMaxTryCount() {
        return MAX_TRY_COUNT;
    }

    public static boolean isSucceed() {
        return succeed;
    }


    /**
     * Entry point for bringing the SDK up. The outcome arrives through callBack, possibly after
     * several nested retries that re-enter this method. If an earlier auth already succeeded it
     * reports success immediately.
     */
    public static void init(Context context, LoadCallBack callBack) {
        if (succeed) {
            callBack.success();
            return;
        }
        // Any earlier SDK state is released before new parameters are set, because the retry paths
        // call init again. The session handler map is emptied with it, so cached handlers do not
        // outlive that state.
        isdk = SDKFactory.getSdk();
        try {
            isdk.QCT_Release();
            if (null != map) {
                map.clear();
            }

        } catch (Exception e) {
            LogUtil.logException(e);
        }
        Map<String, String> initInfo = new HashMap<>();
        if(!LanguageUtil.isChineseLanguage(context)){
            //非中文时使用非硬证书的类型
            ukeyType = "6";
        }
        initInfo.put("autoChooseSPM", "true");
        initInfo.put("UkeyType", ukeyType);
        String cspUrl;
        // For two fixed login URLs the CSP address is host and port only; for any other URL the
        // qmailapp/qssp path is appended.
        if (UrlManager.APP_LOGIN_URL.equals("https://203.0.113.10:18001") || UrlManager.APP_LOGIN_URL.equals("https://10.88.4.83:18001")) {
             cspUrl = UrlManager.getAppLoginUrlIp() + ":" + UrlManager.getAppLoginUrlPort();
        } else {
             cspUrl = UrlManager.getAppLoginUrlIp() + ":" + UrlManager.getAppLoginUrlPort() + "/qmailapp/qssp/";
        }
        logger.info("sdk init 前 uri====: " + cspUrl);

        initInfo.put("cspUrl", cspUrl);
        initInfo.put("uniqueProjectName", "PROJECT_NAME_PLACEHOLDER");
        isdk.QCT_SetParameter(initInfo);
        // Type "0" uses the SIM card SDK, which is released and initialized again. init_sdk runs
        // only from onConnected, so nothing reaches QCT_Init until the card has connected.
        if (ukeyType.equals("0")) {
            try {
                ZdxlzSkfSdk.release();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            ZdxlzSkfSdk.init(context, new ConnectedListen() {
                @Override
                public void onConnected() {
                    getLogger().info("紫光SIM卡sdk初始化成功");
                    init_sdk(context, callBack);
                }

                @Override
                public void onError(int errorId, Exception e) {
                    getLogger().info("紫光SIM卡sdk初始化失败");
                    // A connection error fails init with INIT_ERROR without trying the other ukey
                    // type.
                    isHardKey = false;
                    callBack.failed(ErrorCode.INIT_ERROR, FolderUtils.getStringById(R.string.main_security_medium_seven));
                }
            });
        } else {
            //检测网络信号，先检测网络信号后检测证书文件存不存在
            if (!NetworkUtil.isNetworkAvailable(context)) {
                errorMsg = context.getResources().getString(R.string.watch_no_network_check);
                callBack.failed(ErrorCode.NETWORK_ERROR, errorMsg);
                return;
            }
            // flag records whether a previous key pull for this user account was stored as
            // successful in MicroKV. Without it the files are downloaded again even if they are
            // present.
            boolean flag = false;
            MicroKV microKV = MicroKV.d(SharePreferenceUtil.getUserAccount(context), true);
            String sdkPullResult = microKV.g("cipher_pull_result");
            if ("success".equals(sdkPullResult)) {
                flag = true;
            }
            if (flag) {
                // Even after a recorded successful pull the files are checked, and any missing
                // piece triggers one new download.
                if (checkPath(context)) {
                    String softPath = CipherBase.getSoftPath(context);
                    isdk.QCT_SetKeyFilePath(softPath);
                    init_sdk(context, callBack);
                } else {
                    //检测到证书文件不存在时走一次下载流程
                    CipherPuller.pullCipher(context, 2048, 2, new CipherPuller.PullerCallBack() {
                        @Override
                        public void result(CipherPullResult pullResult) {
                            // pullResult is not inspected, so any result callback moves on to
                            // init_sdk and leaves it to QCT_Init to reject bad files.
                            String softPath = CipherBase.getSoftPath(context);
                            isdk.QCT_SetKeyFilePath(softPath);
                            init_sdk(context, callBack);
                        }

                        @Override
                        public void error(String error) {
                            // Download failures end init with CIPHER_FILE_ERROR and the puller's
                            // message.
                            setErrorMsg(error);
                            callBack.failed(ErrorCode.CIPHER_FILE_ERROR, getLastErrorMsg());
                        }
                    });
                }
            } else {
                CipherPuller.pullCipher(context, 2048, 2, new CipherPuller.PullerCallBack() {
                    @Override
                    public void result(CipherPullResult pullResult) {
                        String softPath = CipherBase.getSoftPath(context);
                        isdk.QCT_SetKeyFilePath(softPath);
                        init_sdk(context, callBack);
                    }

                    @Override
                    public void error(String error) {
                        setErrorMsg(error);
                        callBack.failed(ErrorCode.CIPHER_FILE_ERROR, getLastErrorMsg());
                    }
                });
            }
        }
    }

    /**
     * Starts QCT_Init and registers the callback object that handles later SDK responses, so group
     * session, password and apply record requests are answered only through the handlers defined
     * here. context and callBack are captured by those handlers and reused by every retry.
     */
    public static void init_sdk(Context context, LoadCallBack callBack) {
        isdk.QCT_Init(context, new ISDKCallback() {
            @Override
            public void QCT_onInit(String result) {
                getLogger().info("RichQCT_onInit===" + result);
                // This local map shadows the static session handler map, so map.get("msg") below
                // reads the SDK response.
                Map<String, Object> map = ResponseParser.parse(result);
                // The result code is cast to double and compared numerically, with 0 meaning
                // success.
                double mapResult = (double) map.get("result");
                if (mapResult == 0) {
                    setUkeyTypeTryCount(0);

                    if (ukeyType.equals("0")) {
                        //判断安全介质的密钥来源是否与当前服务平台一致
                        UuidUtil.useDatabase("MsgDB");
                        LocalServicePlatform service = LitePal.where("currentAddress = ?", "1")
                                .findFirst(LocalServicePlatform.class);
                        if (service != null) {
                            // The hard key is accepted only if the SDK key source equals cipherIp
                            // and cipherPort of the platform row marked current, joined with a
                            // colon.
                            String servicePlatform = service.getCipherIp() + ":" + service.getCipherPort();

                            if (getSdkInstance().QCT_GetkeySource().equals(servicePlatform)) {
                                // The auth JSON holds fixed imei, phone_number and app_type values
                                // plus the configured mail account. The answer arrives in
                                // QCT_onPlatformAuth.
                                Map platformAuthMap = new HashMap();
                                platformAuthMap.put("imei", "imei");
                                platformAuthMap.put("phone_number", "1");
                                platformAuthMap.put("app_type", "33");
                                platformAuthMap.put("account", EmailApplication.getConfig().getAccount());
                                Gson gson = new Gson();
                                String jsonString = gson.toJson(platformAuthMap);
                                getSdkInstance().QCT_PlatformAuth(jsonString);
                            } else {
                                // The warning dialog is posted to the main looper. It closes when
                                // tapped, or after 8000 ms through the Timer.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        EmailWidgetHelper dialog = new EmailWidgetHelper(context);
                                        dialog.show();
                                        dialog.setMessage(FolderUtils.getStringById(R.string.main_security_medium_tip));
                                        dialog.setTitle(FolderUtils.getStringById(R.string.main_security_medium_tip_title));
                                        dialog.initViews();
                                        dialog.setConfirmListener(new EmailWidgetHelper.ConfirmListener() {
                                            @Override
                                            public void SaveOnClick() {
                                                dialog.dismiss();
                                            }
                                        });
                                        new Timer().schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }, 8000);
                                    }
                                });
                                // On a key source mismatch the hard key is abandoned: ukeyType
                                // becomes "6" and init restarts on the soft key path, releasing
                                // the SDK again.
                                ukeyType = "6";
                                init(context, callBack);
                            }

                        } else {
                            // When no platform row is current, the soft key path is set before
                            // auth, unlike in the matching branch above.
                            Map platformAuthMap = new HashMap();
                            platformAuthMap.put("imei", "imei");
                            platformAuthMap.put("phone_number", "1");
                            platformAuthMap.put("app_type", "33");
                            platformAuthMap.put("account", EmailApplication.getConfig().getAccount());
                            String jsonString = new Gson().toJson(platformAuthMap);
                            String softPath = CipherBase.getSoftPath(EmailApplication.getContext());
                            getSdkInstance().QCT_SetKeyFilePath(softPath);
                            getSdkInstance().QCT_PlatformAuth(jsonString);
                        }

                        UuidUtil.useDatabase(SharePreferenceUtil.getUserAccount(context));
                    } else {
                        Map platformAuthMap = new HashMap();
                        platformAuthMap.put("imei", "imei");
                        platformAuthMap.put("phone_number", "1");
                        platformAuthMap.put("app_type", "33");
                        platformAuthMap.put("account", EmailApplication.getConfig().getAccount());
                        String jsonString = new Gson().toJson(platformAuthMap);
                        getSdkInstance().QCT_PlatformAuth(jsonString);
                    }
                } else {
                    // A failed QCT_Init is retried through init until tryCount reaches
                    // MAX_TRY_COUNT.
                    if (getTryCount() < getMaxTryCount()) {
                        setTryCount(getTryCount() + 1);
                        init(context, callBack);
                    } else {
                        //对相应类型证书失败后换类型使用
                        if(map.get("msg").toString().contains("安全介质失败")||
                                (LanguageUtil.isChineseLocale(context)&& map.get("msg").toString().contains(FolderUtils.getStringById(R.string.main_security_medium_err)))){
                           // Trace with the two-entry list: the counter is 0 on type "0" and
                           // becomes 1. Since 1 is below 2, ukeyType switches to "6" and tryCount
                           // is reset. If "6" also uses up its retries, the counter becomes 2, the
                           // inner test fails, and init fails with INIT_ERROR.
                           if(getUkeyTypeTryCount()<getUkeyTypeList().size()){
                               setUkeyTypeTryCount(getUkeyTypeTryCount()+1);
                                if(getUkeyTypeTryCount()<getUkeyTypeList().size()){
                                    ukeyType = (String) getUkeyTypeList().get(getUkeyTypeTryCount());
                                    setTryCount(0);
                                    init(context, callBack);
                                    return;
                                }
                           }
                            setErrorMsg(FolderUtils.getStringById(R.string.main_security_medium_err));
                            callBack.failed(ErrorCode.INIT_ERROR, FolderUtils.getStringById(R.string.main_security_medium_err));
                        }else {
                            // Any other failure is returned with the raw SDK response as its text.
                            setErrorMsg(result);
                            callBack.failed(ErrorCode.INIT_ERROR, result);
                        }

                    }
                }
            }

            @Override
            public void QCT_onInitSession(String result) {
            }

            @Override
            public void QCT_onEvent_Plug(int result) {
            }

            @Override
            public void QCT_onExecute(String result) {
            }

            // Handles both the first auth from init, with PlatformAuthType empty and the result
            // going to callBack, and a token refresh from updatePlatformAuthToken, with
            // PlatformAuthType "1" and the result going to platformAuthCallback.
            @Override
            public void QCT_onPlatformAuth(String result) {
                Map<String, Object> map = ResponseParser.parse(result);
                getLogger().info("QCT_onPlatformAuth===" + map.get("result"));
                double mapResult = (double) map.get("result");

                // isHardKey follows the type used, whatever the outcome.
                if (ukeyType.equals("0")) {
                    isHardKey = true;
                } else {
                    isHardKey = false;
                }
                if (mapResult == 0) {
                    // Token, succeed and the retry counter are set before any database work, so
                    // the request methods work from this point on.
                    setToken((String) map.get("token"));
                    String validPeriod = (String) map.get("valid_period");
                    String userAccount = SharePreferenceUtil.getUserAccount(context);
                    String mailAccount = EmailApplication.getConfig().getAccount();
                    CipherCache.succeed = true;
                    setTryCount(0);

                    if ("1".equals(PlatformAuthType)) {
                        //保存平台token有效期
                        LocalPlatformAuthToken localPlatformAuthToken = LitePal.where("userAccount = ? and mailAddress = ?", userAccount, getMailAddressRe()).findFirst(LocalPlatformAuthToken.class);
                        if (localPlatformAuthToken == null) {
                            LocalPlatformAuthToken platformAuthToken = new LocalPlatformAuthToken();
                            platformAuthToken.setUserAccount(userAccount);
                            platformAuthToken.setTime(validPeriod);
                            platformAuthToken.setMailAddress(getMailAddressRe());
                            platformAuthToken.setCurrentMailAddress(false);
                            platformAuthToken.setToken(getAuthToken());
                            platformAuthToken.save();

                        } else {
                            localPlatformAuthToken.setToken(getAuthToken());
                            localPlatformAuthToken.setTime(validPeriod);
                            localPlatformAuthToken.save();

                        }
                        if (getPlatformAuthCallback() != null) {
                            getPlatformAuthCallback().success(mapResult, result);
                        }

                    } else {
                        //保存平台token有效期
                        List<LocalPlatformAuthToken> localPlatformAuthTokens = LitePal.findAll(LocalPlatformAuthToken.class);
                        // The first successful login creates the only row and marks it current.
                        if (localPlatformAuthTokens == null || localPlatformAuthTokens.size() == 0) {
                            LocalPlatformAuthToken platformAuthToken = new LocalPlatformAuthToken();
                            platformAuthToken.setTime(validPeriod);
                            platformAuthToken.setUserAccount(userAccount);
                            platformAuthToken.setMailAddress(mailAccount);
                            platformAuthToken.setCurrentMailAddress(true);
                            platformAuthToken.setToken(getAuthToken());
                            platformAuthToken.save();

                        } else {
                            LocalPlatformAuthToken localPlatformAuthToken = LitePal.where("userAccount = ? and mailAddress = ?", userAccount, mailAccount).findFirst(LocalPlatformAuthToken.class);
                            // Every stored row is first saved as not current, then the row for
                            // this user and mail account is updated or created as current. That
                            // leaves exactly one row current.
                            for (int i = 0; i < localPlatformAuthTokens.size(); i++) {
                                LocalPlatformAuthToken platformAuthToken = localPlatformAuthTokens.get(i);
                                platformAuthToken.setCurrentMailAddress(false);
                                platformAuthToken.save();
                            }
                            if (localPlatformAuthToken == null) {
                                LocalPlatformAuthToken platformAuthToken = new LocalPlatformAuthToken();
                                platformAuthToken.setUserAccount(userAccount);
                                platformAuthToken.setTime(validPeriod);
                                platformAuthToken.setMailAddress(mailAccount);
                                platformAuthToken.setCurrentMailAddress(true);
                                platformAuthToken.setToken(getAuthToken());
                                platformAuthToken.save();

                            } else {
                                localPlatformAuthToken.setToken(getAuthToken());
                                localPlatformAuthToken.setTime(validPeriod);
                                localPlatformAuthToken.setCurrentMailAddress(true);
                                localPlatformAuthToken.save();

                            }
                        }
                        if (callBack != null)
                            callBack.success();
                    }
                    // The refresh flag is cleared only on this success path.
                    PlatformAuthType = "";
                } else if (mapResult == -4098 && "0".equals(ukeyType)) {
                    //手持证书认证失败时使用另外一种证书
                    ukeyType = "6";
                    // The restart goes through the whole init again, including a fresh
                    // QCT_SetParameter with the new type.
                    init(context, callBack);
                } else if (mapResult == -31) {
                    setErrorMsg(FolderUtils.getStringById(R.string.main_security_medium_err_seven));
                    if ("1".equals(PlatformAuthType)) {
                        if (getPlatformAuthCallback() != null) {
                            getPlatformAuthCallback().failed(mapResult, FolderUtils.getStringById(R.string.main_security_medium_err_seven));
                        }
                    } else if (callBack != null) {
                        callBack.failed(ErrorCode.AUTH_ERROR, FolderUtils.getStringById(R.string.main_security_medium_err_seven));
                    }
                } else {
                    // Other errors are retried. A refresh repeats updatePlatformAuthToken with the
                    // stored address and callback while succeed still holds; otherwise the whole
                    // init runs again.
                    if (getTryCount() < getMaxTryCount()) {
                        setTryCount(getTryCount() + 1);
                        if ("1".equals(PlatformAuthType) && succeed) {
                            updatePlatformAuthToken(getMailAddressRe(), getPlatformAuthCallback());
                        } else {
                            init(context, callBack);
                        }
                    } else {
                        // After the last retry, the account and medium mismatch message maps to a
                        // localized text, and anything else passes the raw result on.
                        if (map.get("msg").toString().contains("账户与安全介质不匹配")) {
                            setErrorMsg(FolderUtils.getStringById(R.string.main_security_medium_err_six));
                            if ("1".equals(PlatformAuthType)) {
                                if (getPlatformAuthCallback() != null) {
                                    getPlatformAuthCallback().failed(mapResult, FolderUtils.getStringById(R.string.main_security_medium_err_six));
                                }
                            } else {
                                if (callBack != null)
                                    callBack.failed(ErrorCode.AUTH_ERROR, FolderUtils.getStringById(R.string.main_security_medium_err_six));
                            }
                        } else {
                            setErrorMsg(result);
                            if ("1".equals(PlatformAuthType)) {
                                if (getPlatformAuthCallback() != null) {
                                    getPlatformAuthCallback().failed(mapResult, result);
                                }
                            } else {
                                if (callBack != null)
                                    callBack.failed(ErrorCode.AUTH_ERROR, result);
                            }
                        }

                    }
                }
            }

            // Completes a group session request. On success the handler is cached per group id for
            // getSessionHandlerByGroupId and passed to sessionCallBack. Failure codes sent to the
            // callback are -8 when result -8196 carries the plan quota message in Chinese or
            // English, and -6 for everything else.
            @Override
            public void QCT_onInitGroupSession(String result) {
                Map<String, Object> map = ResponseParser.parse(result);
                getLogger().info("QCT_onInitGroupSession===" + result);
                double mapResult = (double) map.get("result");
                String resultMsg = (String) map.get("msg");
                if (mapResult == 0) {
                    String sessionHandler = (String) map.get("session_handler");
                    String groupId = (String) map.get("group_id");
                    getSessionHandlerMap().put(groupId, sessionHandler);
                    if (getSessionCallBack() != null) {
                        getSessionCallBack().success(groupId, sessionHandler);
                    }
                } else {
                    if (mapResult == -8196) {
                        if ("套餐该功能访问次数已用完".equals(resultMsg) || "The number of times this feature has been used up in the plan".equals(resultMsg)) {
                            if (getSessionCallBack() != null) {
                                getSessionCallBack().failed(-8, result);
                            }
                        } else {
                            if (getSessionCallBack() != null) {
                                getSessionCallBack().failed(-6, result);
                            }
                        }
                    } else {
                        if (getSessionCallBack() != null) {
                            getSessionCallBack().failed(-6, result);
                        }
                    }

                }
                // A sticky RefreshCipherEvent is posted after every outcome, success or failure.
                EventBus.getDefault().postSticky(RefreshCipherEvent.create("1"));
            }

            // Second step of initGroupSessionId: the returned group_key_id is fed to
            // QCT_InitGroupSession, so the final outcome reaches sessionCallBack through
            // QCT_onInitGroupSession.
            @Override
            public void QCT_onInitGroupSessionId(String result) {
                getLogger().info("QCT_onInitGroupSessionId===" + result);
                Map<String, Object> map = ResponseParser.parse(result);
                double mapResult = (double) map.get("result");
                if (mapResult == 0) {
                    String groupKeyId = (String) map.get("group_key_id");
                    getSdkInstance().QCT_InitGroupSession(getAuthToken(), groupKeyId);

                } else {
                    getSessionCallBack().failed(-6, result);
                }

            }

            @Override
            public void QCT_onInquireGroupMembers(String result) {
                // Member lists are not parsed here; the raw result goes out as a GetGroupMembers
                // event.
                EventBus.getDefault().post(GetGroupMembers.create(result));
            }

            @Override
            public void QCT_onInquireApplyRecordsWithGroupID(String result) {
                Map<String, Object> map = ResponseParser.parse(result);
                getLogger().info("QCT_ApplyRecordsWithGroupID===" + result);
                double mapResult = (double) map.get("result");
                // With invokeType 2 the records go through applyRecordsCallBack together with the
                // stored position. Other values publish the raw response as an event.
                if (getInvokeType() == 2) {
                    if (mapResult == 0) {
                        String records = (String) map.get("records");
                        getApplyRecordsCallBack().success(records, getPosition());
                    } else {
                        String msg = (String) map.get("msg");
                        getApplyRecordsCallBack().failed(msg);
                    }
                } else {
                    EventBus.getDefault().post(ApplyRecordsWithGroupID.create(result));
                }

            }

            @Override
            public void QCT_onUpdateGroupMembers(String result) {
                // Posted sticky, so a subscriber registering later still receives the last update.
                EventBus.getDefault().postSticky(UpdateGroupMembersEvent.create(result));
            }

            @Override
            public void QCT_onPassword2Key(String result) {
                Map<String, Object> map = ResponseParser.parse(result);
                getLogger().info("QCT_onPassword2Key===" + result);
                double mapResult = (double) map.get("result");
                // Without a registered callback the response is dropped after logging.
                if (getPassword2KeyCallBack() != null) {
                    if (mapResult == 0) {
                        String sessionHandler = (String) map.get("session_handler");
                        getPassword2KeyCallBack().success(sessionHandler);
                    } else {
                        String message = (String) map.get("msg");
                        getPassword2KeyCallBack().failed(mapResult, message);
                    }
                }
            }
        });
    }

    /**
     * Forces the next init to run fully. It clears succeed, releases the SDK, empties the cached
     * session handlers and drops the instance, so request methods skip the SDK until init
     * completes again. Token, retry counters and ukeyType are left as they are.
     */
    public static void reload() {
        succeed = false;
        if (isdk != null) {
            isdk.QCT_Release();
            if (null != map) {
                map.clear();
            }
            isdk = null;
        }
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Same value as getToken.
     */
    public static String getAuthToken() {
        return token;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        CipherCache.token = token;
    }

    public static int getTryCount() {
        return tryCount;
    }

    public static void setTryCount(int tryCount) {
        CipherCache.tryCount = tryCount;
    }

    public static int getUkeyTypeTryCount() {
        return ukeyTypeYryCount;
    }

    public static void setUkeyTypeTryCount(int ukeyTypeYryCount) {
        CipherCache.ukeyTypeYryCount = ukeyTypeYryCount;
    }


    public static List getUkeyTypeList() {
        return ukeyTypeList;
    }

    public static void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    public static String getErrorMsg() {
        return errorMsg;
    }

    public static String getLastErrorMsg() {
        return errorMsg;
    }

    public static SessionCallBack getSessionCallBack() {
        return sessionCallBack;
    }

    /**
     * Stores the callback, then sends the request only once auth has succeeded. Before that
     * nothing is sent and the callback is never called.
     */
    public static void initGroupSession(String groupId, SessionCallBack callBack) {
        CipherCache.sessionCallBack = callBack;
        if (isdk != null && succeed) {
            isdk.QCT_InitGroupSession(token, groupId);
        }
    }

    /**
     * Two-step variant: the SDK first answers in QCT_onInitGroupSessionId, which then starts the
     * group session with the returned key id.
     */
    public static void initGroupSessionId(int requestKeyType, int expires, String password, SessionCallBack callBack) {
        CipherCache.sessionCallBack = callBack;
        if (isdk != null && succeed) {
            isdk.QCT_InitGroupSessionId(token, requestKeyType, expires, password);
        }
    }

    /**
     * Returns null for a group with no successful session since the last init or reload.
     */
    public static String getSessionHandlerByGroupId(String groupId) {
        return map.get(groupId);
    }


    /**
     * Result of a group session. The failed codes are -6 or -8 from the SDK handlers, not
     * ErrorCode values.
     */
    public interface SessionCallBack {
        void success(String groupId, String sessionHandler);

        void failed(int code, String result);
    }

    public static ISDK getSdkInstance() {
        return isdk;
    }

    public static ISDK getIsdk() {
        return isdk;
    }


    public interface SessionIdCallBack {
        void success(String requestKeyType);

        void failed(int code, String result);
    }

    /**
     * The answer arrives in QCT_onPassword2Key. As with the other requests, nothing is sent before
     * auth succeeds, and the callback then stays silent.
     */
    public static void getPassword2Key(String groupId, String password, Password2KeyCallBack password2KeyCallBack) {
        CipherCache.password2KeyCallBack = password2KeyCallBack;
        if (isdk != null && succeed) {
            isdk.QCT_Password2Key(groupId, password, 2000);
        }
    }

    public static Password2KeyCallBack getPassword2KeyCallBack() {
        return password2KeyCallBack;
    }

    /**
     * Returns 16 random bytes from the SDK, or an empty array when the SDK is not ready, so the
     * two cases differ by length.
     */
    public static byte[] getFileKey() {
        byte[] bytes = new byte[0];

        if (isdk != null && succeed) {
            bytes = isdk.QCT_GenRandom(16, false);

        }

        return bytes;
    }

    /**
     * The result comes back as a GetGroupMembers event, not through a callback.
     */
    public static void getInquireGroupMembers(String groupId) {
        if (isdk != null && succeed) {
            isdk.QCT_InquireGroupMembers(token, groupId);
        }
    }


    /**
     * Outcome of init. failed receives one of the ErrorCode values with a message.
     */
    public interface LoadCallBack {
        void success();

        void failed(int code, String error);
    }

    /**
     * Codes passed to LoadCallBack.failed for key file download, network, SDK init and platform
     * auth failures respectively.
     */
    public static class ErrorCode {
        public static final int CIPHER_FILE_ERROR = 10001;
        public static final int NETWORK_ERROR = 10002;
        public static final int INIT_ERROR = 10003;
        public static final int AUTH_ERROR = 10004;


    }

    /**
     * mapResult is the SDK result code of a failed Password2Key call.
     */
    public interface Password2KeyCallBack {
        void success(String sessionHandler);

        void failed(Double mapResult, String msg);
    }

    /**
     * Used only for token refresh results, when PlatformAuthType is "1".
     */
    public interface PlatformAuthCallback {
        void success(double mapResult, String result);

        void failed(double mapResult, String result);
    }

    public interface ApplyRecordsCallBack {
        void success(String records, int position);

        void failed(String msg);
    }

    /**
     * Sets invokeType without a callback or position. With invokeType 2, the answer goes to
     * whatever applyRecordsCallBack and position an earlier call stored.
     */
    public static void getApplyRecordsWithGroupID(String groupId, int invokeType) {
        //调用开始标记
        CipherCache.invokeType = invokeType;

        if (isdk != null && succeed) {

            isdk.QCT_InquireApplyRecordsWithGroupID(token, groupId, 2);
        }
    }

    public static int getInvokeType() {
        return invokeType;
    }

    public static int getPosition() {
        return position;
    }

    public static ApplyRecordsCallBack getApplyRecordsCallBack() {
        return applyRecordsCallBack;
    }

    /**
     * Routing data is stored before the request because the single-slot fields are read when
     * QCT_onInquireApplyRecordsWithGroupID arrives. A later call made before that answer
     * overwrites them.
     */
    public static void getApplyRecordsWithGroupID(String groupId, int invokeType, int position, ApplyRecordsCallBack applyRecordsCallBacks) {
        //调用开始标记
        CipherCache.invokeType = invokeType;
        CipherCache.position = position;

        applyRecordsCallBack = applyRecordsCallBacks;

        if (isdk != null && succeed) {

            isdk.QCT_InquireApplyRecordsWithGroupID(token, groupId, 2);
        }
    }

    /*更新SDK token*/
    public static void updatePlatformAuthToken(String mailAddressRe, PlatformAuthCallback callBack) {
        // The address and callback are stored even when the request is skipped, and the retry path
        // in QCT_onPlatformAuth reuses them. The result is handled as a refresh only when
        // PlatformAuthType is "1"; otherwise the success handler follows the login path and
        // reports to the captured init callback.
        CipherCache.mailAddressRe = mailAddressRe;
        platformAuthCallback = callBack;
        if (isdk != null && succeed) {

            //密钥平台授权
            Map map = new HashMap();
            map.put("imei", "imei");
            map.put("phone_number", "1");
            map.put("app_type", "33");
            map.put("account", mailAddressRe);
            Gson gson = new Gson();
            String jsonString = gson.toJson(map);
            isdk.QCT_PlatformAuth(jsonString);
        }
    }

    public static String getMailAddressRe() {
        return mailAddressRe;
    }

    public static PlatformAuthCallback getPlatformAuthCallback() {
        return platformAuthCallback;
    }

    /**
     * Raw access to the group id to session handler map that getSessionHandlerByGroupId reads.
     */
    public static Map getSessionHandlerMap() {

        return map;
    }
}
