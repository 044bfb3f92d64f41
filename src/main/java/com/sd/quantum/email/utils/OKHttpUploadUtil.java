/*
 * Uploads one local file as a multipart POST and reports progress, success and errors through
 * UploadCallback, with CallBack as an adapter that reshapes those events. uploadFile checks the
 * file and the stored account token. It then builds a form with a timestamp serial, the token, the
 * file part and a fixed app type, wraps the form to report byte progress, and enqueues it on a
 * lazily built shared OkHttpClient. The server's JSON reply is parsed into CloudFileResultBean,
 * and its code field decides between onSuccess and onError. TLS uses an SSLContext built at class
 * load around a trust manager that forwards every check to the platform's default trust manager.
 */
package com.sd.quantum.email.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.bean.CloudFileResultBean;
import com.sd.quantum.email.gdmy.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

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
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.FolderUtils;
import unnamed.ProgressListener;
import unnamed.ProgressRequestBody;

public class OKHttpUploadUtil {

    public static Logger logger = LoggerFactory.getLogger(OKHttpUploadUtil.class);
    /**
     * Error codes passed to UploadCallback.onError. 1001 is used for a missing local file and for
     * an empty or unparsable server reply. 10000 is used for a non-2xx HTTP status and for any exception thrown
     * while the request is being set up.
     */
    public static String CODE_FILE_INVALID = "1001";
    /**
     * Reported from OkHttp's onFailure, with the IOException message as the text.
     */
    public static String CODE_NETWORK_FAILURE = "1002";
    /**
     * Reported before any request is built, when the saved account token is empty.
     */
    public static String CODE_TOKEN_MISSING = "1003";
    public static String CODE_HTTP_ERROR = "10000";
    /**
     * A server reply code that is passed on as the error code, paired with the generic upload
     * error text.
     */
    public static String CODE_SERVER_ERROR = "902";

    /**
     * Built on the first upload of an existing file and reused afterwards, so its TLS settings and
     * 30-second timeouts are fixed for the life of the process.
     */
    private static OkHttpClient clientUpload;
    /**
     * Set as a side effect of the sslSocketFactory initializer below. It has no initializer of its
     * own, so nothing resets it afterwards. It must be the same manager the SSLContext was built
     * with, because the OkHttp builder takes both together.
     */
    public static TrustAllCertsManager trustManager;
    /**
     * Holds null if any step inside createSSLSocketFactory threw.
     */
    public static SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
    /**
     * The platform's default hostname check, so the server certificate must match the URL's host.
     */
    public static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();


    /**
     * Returns at once. Apart from the missing-file, missing-token and setup-exception cases, every
     * outcome arrives later on an OkHttp worker thread, so callback code runs off the caller's
     * thread.
     */
    public static void uploadFile(String url, File file, UploadCallback callback) {
        try {
            // Checked before the client or token are touched, so a missing file never builds the
            // client.
            if (file.exists()) {

                if(clientUpload == null) {
                    clientUpload = new OkHttpClient.Builder()
                            .sslSocketFactory(sslSocketFactory, trustManager)
                            .hostnameVerifier(hostnameVerifier)
                            .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                            .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                            .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                            .build();
                }

                // Read from shared preferences on every upload, so a token saved after login is
                // used without rebuilding anything.
                String token = SharePreferenceUtil.getAccountToken(EmailApplication.getContext());
                if (TextUtils.isEmpty(token)) {
                    callback.onError(CODE_TOKEN_MISSING, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_token));
                } else {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("request_sn", "" + System.currentTimeMillis())
                            .addFormDataPart("token", token)
                            .addFormDataPart("file", file.getName(), fileBody)
                            .addFormDataPart("app_type", "33")
                            .build();

                    // Despite its name, this variable wraps the outgoing request body; the
                    // listener turns byte counts into a whole percentage.
                    RequestBody responseBody = new ProgressRequestBody(requestBody, new ProgressListener() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength) {
                            // contentLength must be positive to avoid division by zero; for 512 of
                            // 2048 bytes, p = 51200 / 2048 = 25.
                            if(bytesWritten >= 0 && contentLength > 0) {
                                // Multiplying by 100 before dividing keeps whole percentages in
                                // integer division, and the long product does not overflow for any
                                // real file size.
                                int p = (int) ((bytesWritten * 100L) / contentLength);
                                callback.onProgress(p);
                            }
                        }
                    });

                    Request request = new Request.Builder()
                            .url(url)
                            .post(responseBody)
                            .build();

                    // enqueue returns immediately, and onFailure and onResponse run later on
                    // OkHttp's dispatcher threads, so exceptions thrown there never reach the
                    // catch at the end of uploadFile.
                    clientUpload.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Covers connection, timeout and cancellation failures that happen
                            // before a response arrives.
                            callback.onError(CODE_NETWORK_FAILURE, e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The server's own code field is checked separately below, after the
                            // HTTP status passes.
                            if (response.isSuccessful()) {
                                ResponseBody responseBody = response.body();
                                if (responseBody != null) {
                                    // string() reads the whole body into memory and closes it, so
                                    // this path needs no explicit close.
                                    String responseData = responseBody.string();
                                    if (TextUtils.isEmpty(responseData)) {
                                        callback.onError(CODE_FILE_INVALID, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two));
                                    } else {
                                        Type type = new TypeToken<CloudFileResultBean>() {
                                        }.getType();
                                        CloudFileResultBean cloudFileResultBean;
                                        try {
                                            // Gson maps JSON fields onto the bean by name; a
                                            // malformed reply throws JsonParseException and is
                                            // reported without reaching the code check.
                                            cloudFileResultBean = new Gson().fromJson(responseData, type);
                                        } catch (JsonParseException e) {
                                            callback.onError(CODE_FILE_INVALID, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two));
                                            return;
                                        }
                                        String code = cloudFileResultBean.getCode();
                                        // The server code is a string, and only "200" counts as
                                        // success; the fid and expiry time then come from the data
                                        // object.
                                        if ("200".equals(code)) {
                                            callback.onSuccess(cloudFileResultBean.getData().getFid(), cloudFileResultBean.getData().getExpire_time());
                                        } else if (CODE_SERVER_ERROR.equals(code)) {
                                            callback.onError(CODE_SERVER_ERROR, FolderUtils.getStringById(R.string.cloud_attachment_upload_err));
                                        } else {
                                            // Any other server code is passed through unchanged as
                                            // the error code.
                                            callback.onError(code, FolderUtils.getStringById(R.string.cloud_attachment_upload_err));
                                        }
                                        System.out.println("Response: " + responseData);
                                    }
                                }
                            } else {
                                // Closing releases the connection, since the body is never read on
                                // this path.
                                response.close();
                                callback.onError(CODE_HTTP_ERROR, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_three));
                            }
                        }
                    });
                }
            } else {
                callback.onError(CODE_FILE_INVALID, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two));
            }
        } catch (Exception e) {
            // e.toString() gives the exception class name and message as the error text.
            callback.onError(CODE_HTTP_ERROR, e.toString());
            e.printStackTrace();
        }
    }

    // 使用系统默认证书校验的TrustManager
    public static class TrustAllCertsManager implements X509TrustManager {
        /**
         * The first manager the default factory returns. Every check in this class is forwarded to
         * it, so certificates are judged by the platform's default trust store.
         */
        private final X509TrustManager systemTrustManager;

        public TrustAllCertsManager() throws GeneralSecurityException {
            // Initializing with a null KeyStore makes the factory use the platform's default trust
            // store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Expects the first manager to be an X509TrustManager; otherwise the cast throws
            // ClassCastException, which createSSLSocketFactory catches.
            systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return systemTrustManager.getAcceptedIssuers();
        }
    }

    // 创建SSLSocketFactory对象
    private static SSLSocketFactory createSSLSocketFactory() {
        // Stays null if any step below throws; the exception is only printed.
        SSLSocketFactory ssfFactory = null;

        try {
            // Assigns the static trustManager, so OkHttp receives the same instance the SSLContext
            // uses.
            trustManager = new TrustAllCertsManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered.
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * Uploads for a CallBack: onUploadDone gets {"resultCode","resultMsg"} with the file's fid and expiry time,
     * onUploadError the message and code.
     */
    public static void uploadFile(String url, File file, CallBack callBack) {
        uploadFile(url, file, new UploadCallback() {
            @Override
            public void onProgress(int progress) {
                callBack.onUploading(progress);
            }

            @Override
            public void onSuccess(String fid, String time) {
                // The response text is a fixed success JSON, not the server's reply; the fid is
                // passed as fileUrl and the expiry time as fileName.
                callBack.onUploadDone("{\"resultCode\":\"200\",\"resultMsg\":\"success\"}", fid, time);
            }

            @Override
            public void onError(String code, String msg) {
                // CallBack takes the message first and the code second, the reverse of
                // UploadCallback.
                callBack.onUploadError(msg, code);
            }
        });
    }

    public interface CallBack {
        void onUploading(int progress);

        void onUploadDone(String responseInfo, String fileUrl, String fileName);

        void onUploadError(String errorMsg, String errorCode);
    }

    /**
     * onProgress may be called many times while bytes are written, on the thread that writes the
     * request.
     */
    public interface UploadCallback {
        void onProgress(int progress);
        void onSuccess(String fid, String time);
        void onError(String code, String msg);
    }
}
