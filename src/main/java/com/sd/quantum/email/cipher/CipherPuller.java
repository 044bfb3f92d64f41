/*
 * Pulls soft key material for the current account through the vendor SDK after checking the
 * account token. pullCipher reads token and account from preferences, sets SDK parameters, then
 * hands control to CheckToken; its success callback parses the license count and, if positive,
 * starts a one-off background thread that prepares the key directory, calls QCT_FillKey and
 * interprets the JSON reply. Outcomes go back through PullerCallBack, and the success marker plus
 * the token, license and exception error texts are also recorded through MicroKV under
 * CIPHER_PULL_RESULT in a store opened with the account.
 */
package com.sd.quantum.email.cipher;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantumctek.qct_sdk.FillkeyItem;
import com.quantumctek.qct_sdk.ISDK;
import com.quantumctek.qct_sdk.SDKFactory;
import com.sd.quantum.email.auth.CheckToken;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalServicePlatform;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.smailnet.microkv.MicroKV;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

import unnamed.FileOpenUtil;
import unnamed.FolderUtils;

/**
 * 拉取密钥
 */

public class CipherPuller {

    private static final String TAG = "CipherPuller";

    /**
     * Each path of pullCipher ends in a call to result or error; calls from the fill path arrive
     * on the background thread, so UI updates must be moved to the main thread.
     */
    public interface PullerCallBack {
        void result(CipherPullResult result);

        void error(String errorMsg);
    }

    //拉取密钥 result
    public static final String CIPHER_PULL_RESULT = "cipher_pull_result";

    //密钥状态
    public static final String SUCCESS = "success";//成功
    public static final String FAILED = "failed";

    /**
     * 校验令牌后在子线程中拉取密钥
     *
     * @param context       上下文
     * @param fillType      填入密钥类型（未使用，固定传 1）
     * @param overWriteFlag 覆盖写入标志
     * @param callBack      回调
     */
    public static void pullCipher(final Context context, int fillType, int overWriteFlag, PullerCallBack callBack) {
        // Read once here and captured by the callbacks, so a change to the stored token or account
        // during the pull is not seen.
        final String token = SharePreferenceUtil.getAccountToken(context);
        final String phone = SharePreferenceUtil.getUserAccount(context);
        ISDK isdk = SDKFactory.getSdk();
        //SDK 参数
        HashMap<String, String> defaultParam = new HashMap<>();
        defaultParam.put("UkeyType", CipherCache.ukeyType);
        defaultParam.put("logLevel", "1");
        defaultParam.put("uniqueProjectName", "zhuyun-33");
        // Parameters are applied before the token check so the SDK is configured by the time the
        // fill runs.
        isdk.QCT_SetParameter(defaultParam);

        CheckToken.check(token, new CheckToken.CheckTokenCallBack() {
            @Override
            public void success(String licenseNum) {
                try {
                    // licenseNum must be a decimal integer; a null or non-numeric value throws
                    // NumberFormatException and goes to the catch below. For example "3" starts
                    // the pull, while "0" reports the no-license message.
                    int license = Integer.parseInt(licenseNum);
                    if (license > 0) { //许可大于0执行拉取密钥操作
                        //安全路径：/sdcard/Android/data/packagename/files/softkey/{userAccount}/
                        String softPath = CipherBase.getSoftPath(context);

                        FillkeyItem fillkeyItem = new FillkeyItem();
                        // Multiplication binds before the shift: 128 * 2 = 256, and 256 << 10 =
                        // 262144.
                        fillkeyItem.setKeyLen(128 * 2 << 10);//密钥长度
                        fillkeyItem.setAppName(CipherBase.appName);
                        fillkeyItem.setSoftkeyPath(softPath);
                        fillkeyItem.setUserPin(CipherBase.userPin);
                        fillkeyItem.setUserPinRetryCount(5);
                        fillkeyItem.setAdminPin(CipherBase.adminPin);
                        fillkeyItem.setAdminPinRetryCount(5);
                        //子线程中拉取密钥
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The mkdirs result is not checked; if the directory is still
                                    // missing, createNewFile throws an IOException that reaches
                                    // the outer catch and reports the path error.
                                    File softkeyFile = new File(softPath);
                                    if (!softkeyFile.exists()) {
                                        softkeyFile.mkdirs();
                                    }
                                    String cipherPath = softPath + "/cipher";
                                    File cipherTemp = new File(cipherPath);
                                    if (!cipherTemp.exists()) {
                                        cipherTemp.createNewFile();
                                    }
                                    try {
                                        List<LocalServicePlatform> platforms = LitePal.findAll(LocalServicePlatform.class);

                                        new StringBuilder().append("数据库中的平台地址数据集===").append(new Gson().toJson(platforms));

                                        String s = isdk.QCT_FillKey(context, UrlManager.CIPHER_IP, UrlManager.CIPHER_PORT, 1, token, fillkeyItem, overWriteFlag);
                                        // A null or empty reply makes Gson return null, and the
                                        // following getResult call throws into the inner catch,
                                        // which reports the extraction failure.
                                        CipherPullResult cipherPullResult = new Gson().fromJson(s, new TypeToken<CipherPullResult>() {
                                        }.getType());
                                        // Only result 0 records SUCCESS and copies the whole soft
                                        // key directory to an account-named backup under the app's
                                        // internal data directory.
                                        if (cipherPullResult.getResult() == 0) {
                                            MicroKV.d(phone, true).k(CIPHER_PULL_RESULT, SUCCESS).i();
                                            SharePreferenceUtil.setFillSuccessPlatformAddress(context, UrlManager.APP_LOGIN_URL);
                                            String cipherBackUp = Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + "/cipher/" + phone;
                                            FileOpenUtil.copyDirectory(softPath, cipherBackUp);
                                        }

                                        // Checked after the result 0 step, in this order: a
                                        // message containing the medium-connection text wins, then
                                        // the code 983045, and everything else, including other
                                        // non-zero codes, goes to result, so callers must inspect
                                        // getResult themselves. A null msg throws into the inner
                                        // catch.
                                        if (cipherPullResult.getMsg().contains("安全介质连接失败")) {
                                            callBack.error(FolderUtils.getStringById(R.string.main_security_medium_err));
                                        } else if (cipherPullResult.getResult() == 983045) {
                                            callBack.error(FolderUtils.getStringById(R.string.main_cipher_err_one));
                                        } else {
                                            //保存拉取成功的平台地址
                                            SharePreferenceUtil.setFillSuccessPlatformAddress(context, UrlManager.APP_LOGIN_URL);
                                            callBack.result(cipherPullResult);
                                        }

                                    } catch (Exception e) {
                                        String extractionFailure = context.getResources().getString(R.string.main_security_medium_err_two);
                                        MicroKV.d(phone, true).k(CIPHER_PULL_RESULT, extractionFailure).i();
                                        callBack.error(extractionFailure);
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    String extractionPathError = context.getResources().getString(R.string.main_security_medium_err_three);
                                    MicroKV.d(phone, true).k(CIPHER_PULL_RESULT, extractionPathError).i();
                                    callBack.error(extractionPathError);
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Shutdown does not block, so this callback returns while the fill may
                        // still be running.
                        executorService.shutdown();
                    } else { //许可小于等于0时返回错误
                        // Built as prefix + count + suffix; a license of 0 yields the prefix, "0",
                        // then the suffix.
                        String noLicense = context.getResources().getString(R.string.main_security_medium_err_four) + String.valueOf(license) + context.getResources().getString(R.string.main_security_medium_err_four_end);
                        MicroKV.d(phone, true).k(CIPHER_PULL_RESULT, noLicense).i();
                        callBack.error(noLicense);
                    }
                } catch (NumberFormatException e) {
                    String checkError = context.getResources().getString(R.string.main_security_medium_err_five) + e.getMessage();
                    MicroKV.d(phone, true).k(CIPHER_PULL_RESULT, checkError).i();
                    callBack.error(checkError);
                }
            }

            @Override
            public void failed(String errMsg) {
                String checkError = context.getResources().getString(R.string.main_security_medium_err_five) + errMsg;
                MicroKV.d(phone, true).k(CIPHER_PULL_RESULT, checkError).i();
                callBack.error(checkError);
            }
        });

    }

}
