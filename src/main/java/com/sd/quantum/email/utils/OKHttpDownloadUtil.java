/*
 * Streams a response body into a file on one shared OkHttp client. Both download overloads build a
 * request, a GET of an address or a JSON POST of a fid and token, and hand it to start. start
 * records the call in currentCall, queues it, copies the body to disk in 8 KB chunks and reports
 * percent progress, then success or failure. Callbacks run on OkHttp's background thread, not the
 * main thread.
 */
package com.sd.quantum.email.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.sd.quantum.email.auth.RandomUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Downloads a file to disk with progress: an update package by its address, or a cloud attachment by its fid
 * from the file download endpoint. One download runs at a time; currentCall is the one running.
 */
public class OKHttpDownloadUtil {

    private static final OKHttpDownloadUtil INSTANCE = new OKHttpDownloadUtil();
    /**
     * Replaced by every start, so it holds only the newest call even while an older one is still
     * running.
     */
    public static Call currentCall;

    /**
     * Takes its TLS socket factory, trust manager and host check from HttpClientUtil; 30 s to
     * connect and 60 s allowed between reads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .sslSocketFactory(HttpClientUtil.sslSocketFactory, HttpClientUtil.trustManager)
            .hostnameVerifier(HttpClientUtil.hostnameVerifier)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public interface DownloadCallback {
        void onSuccess();

        void onFailure(String code, String msg);

        void onProgress(int progress);
    }

    public static OKHttpDownloadUtil getInstance() {
        return INSTANCE;
    }

    /**
     * GETs the address into the file.
     */
    public void download(Context context, String url, File file, DownloadCallback callback) {
        start(new Request.Builder().url(url).get().build(), file, callback);
    }

    /**
     * POSTs the fid with the user's token to the file download endpoint at url, into the file.
     */
    public void download(Context context, String url, File file, String fid, DownloadCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // A new request_sn on each call, from RandomUtils with argument 10.
        params.put("request_sn", RandomUtils.random(10));
        params.put("token", SharePreferenceUtil.getAccountToken(context));
        params.put("fid", fid);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        start(new Request.Builder().url(url).post(body).build(), file, callback);
    }

    private void start(Request request, File file, DownloadCallback callback) {
        Call call = client.newCall(request);
        currentCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors, such as a failed connect, a timeout or a cancel, are reported
                // with code "1002".
                callback.onFailure("1002", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // For a non-2xx reply, the HTTP status becomes the code and the response is
                    // closed because its body is never read.
                    callback.onFailure(String.valueOf(response.code()), response.message());
                    response.close();
                    return;
                }
                // contentLength is -1 when the server sends no length; progress is then never
                // reported, only success.
                long total = response.body().contentLength();
                if (file.getParentFile() != null) {
                    // Creates any missing folders so the output stream can open the file.
                    file.getParentFile().mkdirs();
                }
                // Try-with-resources closes both streams on every path, and closing the body
                // stream also releases the response.
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Whole percent, rounded down: with a total of 20000, the first 8192
                            // bytes give 819200 / 20000 = 40.
                            callback.onProgress((int) (done * 100 / total));
                        }
                    }
                    out.flush();
                    callback.onSuccess();
                } catch (IOException e) {
                    // A read or write error partway through is also reported as "1002".
                    callback.onFailure("1002", e.getMessage());
                }
            }
        });
    }
}
