/*
 * Sends asynchronous HTTPS requests with OkHttp, building a new client per call that shares one
 * static SSL socket factory, trust manager and hostname verifier. postJson and postAiRequest
 * serialize a body with Gson and POST it as JSON; get2 issues a GET; the three differ in timeouts
 * and in how URL errors are reported. requestAppVersion builds the version-check URL, calls get2,
 * and forwards the result to an Android Handler as message what 200 or 500 with a data map.
 */
package com.sd.quantum.email.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.bean.AIRequestBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.version.RequestVersion;
import com.sd.quantum.email.widget.CustomProgressDialog;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.FolderUtils;
import unnamed.NetConstants;
import unnamed.ToastUtil2;

public class HttpClientUtil {

    public static Logger logger = LoggerFactory.getLogger(HttpClientUtil.class);
    /**
     * Has no initializer, so the value that createSslSocketFactory assigns while sslSocketFactory
     * is statically initialized is kept; adding an initializer here would run first and still be
     * overwritten by that call.
     */
    public static X509TrustManager trustManager;
    /**
     * Runs during class initialization and, as a side effect, fills trustManager, which every
     * client builder passes alongside this factory.
     */
    public static SSLSocketFactory sslSocketFactory = createSslSocketFactory();
    public static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();



    /**
     * init with a null KeyStore makes the factory use the platform's default trusted certificates;
     * the first X509TrustManager found is kept and is the only one given to the TLS context. Any
     * exception is printed and the method then returns null.
     */
    public static SSLSocketFactory createSslSocketFactory() {

        SSLSocketFactory ssfFactory = null;
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            ssfFactory = sc.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * The map becomes the JSON body. If the request cannot be built, usually from a malformed URL,
     * the progress dialog is dismissed, a toast is shown and the method returns without ever
     * calling the callback. Port and host errors get localized messages; other errors show the raw
     * exception text.
     */
    public static void postJson(Map<String, Object> map, String url, Callback callback) {
        String value = new Gson().toJson(map);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, value);
        Request request = null;
        try {
            request = new Request.Builder().post(body)
                    .url(url)
                    .build();
        } catch (Exception e) {
            String message = e.getMessage().toString();
            CustomProgressDialog.dismiss();
            if (!TextUtils.isEmpty(message)) {
                if (message.contains("Invalid URL port")) {
                    ToastUtil2.show(EmailApplication.getContext(), FolderUtils.getStringById(R.string.login_sim_err));
                } else if (message.contains("Invalid URL host")) {
                    ToastUtil2.show(EmailApplication.getContext(), FolderUtils.getStringById(R.string.login_sim_err_two));
                } else {
                    ToastUtil2.show(EmailApplication.getContext(), message);
                }
            }
            return;
        }

        // Connect, read and write each time out after 10 seconds; the callback runs on OkHttp's
        // worker thread, not the UI thread.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);

    }

    /**
     * Uses 3-second timeouts, so a slow server fails fast into the callback's onFailure.
     */
    public static void get2(Map<String, Object> map, String url, Callback callback) {
        Request request = new Request.Builder().get().url(url).build();
        OkHttpClient myClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(hostnameVerifier)
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .build();
        Call call = myClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Like postJson but with 30-second timeouts; on a build failure only a port error shows a
     * toast, and any other error only dismisses the progress dialog.
     */
    public static void postAiRequest(AIRequestBean map, String url, Callback callback) {
        String value = new Gson().toJson(map);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, value);
        Request request = null;
        try {
            request = new Request.Builder().post(body)
                    .url(url)
                    .build();
        } catch (Exception e) {
            String message = e.getMessage().toString();
            CustomProgressDialog.dismiss();
            if (!TextUtils.isEmpty(message)) {
                if (message.contains("Invalid URL port")) {
                    ToastUtil2.show(EmailApplication.getContext(), FolderUtils.getStringById(R.string.login_sim_err));
                }
            }
            return;
        }

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager).hostnameVerifier(hostnameVerifier)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }


    public static void requestAppVersion(final Handler handler, String flag) {
        String appMode = SharePreferenceUtil.getCurrentAppMode(EmailApplication.getContext());
        // The URL is the login base, end URI 11, fixed product and platform query parameters, the
        // current app mode as channel, the version suffix, and the caller's flag.
        String urlapp = UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(11) + "?product=mail&platform=android" +
                "&arch=arm&spm=gdrk&channel=";
        String APP_VERSION_ = urlapp + appMode + UrlManager.APP_VERSION_URL_BASE_END + flag;
        get2(new HashMap<>(), APP_VERSION_, new Callback() {

            @Override
            public void onFailure(@NotNull Call call, @NotNull final IOException e) {
                // onFailure runs on a background thread, so the result is passed to the handler's
                // thread as what 500 with an "info" entry; a timeout message is swapped for a
                // localized tip.
                logger.error("获取APP_VERSION_失败=============" + e.toString());
                String errorMessage = e.getMessage();
                Map<String, Object> data = new HashMap<String, Object>();
                if (NetConstants.TIMEOUT_MESSAGE.equals(errorMessage)) {
                    data.put("info", FolderUtils.getStringById(R.string.login_tip_ten));
                } else {
                    data.put("info", errorMessage);
                }
                Message message = Message.obtain(handler, 500, data);
                message.sendToTarget();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The whole body is read as a string; a successful parse sends what 200 with the
                // RequestVersion under "data", while any parse error sends what 500 with a fixed
                // error text under "info".
                String result = response.body().string();
                logger.info("获取APP_VERSION_成功=============" + result);
                try {
                    Map<String, Object> data = new HashMap<String, Object>();
                    Gson gson = new Gson();
                    RequestVersion requestVersion = gson.fromJson(result, new TypeToken<RequestVersion>() {
                    }.getType());
                    data.put("data", requestVersion);
                    Message message = Message.obtain(handler, 200, data);
                    message.sendToTarget();
                } catch (Exception E) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    E.printStackTrace();
                    data.put("info", "接口错误");
                    Message message = Message.obtain(handler, 500, data);
                    message.sendToTarget();
                }
            }
        });
    }

}
