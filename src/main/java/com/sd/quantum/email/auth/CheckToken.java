package com.sd.quantum.email.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.utils.HttpClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Asks the login service whether a token is valid and how many licences its user holds.
 */
public class CheckToken {

    /**
     * Posts the token to check_token. A "200" answer passes the licence count (data.license) to success; any
     * other answer, or a failed request, passes the message to failed.
     */
    public static void check(String token, final CheckTokenCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("request_sn", RandomUtils.random(10));
        params.put("token", token);
        params.put("app_type", "33");
        HttpClientUtil.postJson(params, UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(0), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.failed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                    String code = json.has("code") ? json.get("code").getAsString() : "";
                    if ("200".equals(code)) {
                        callBack.success(json.getAsJsonObject("data").get("license").getAsString());
                    } else {
                        callBack.failed(json.has("msg") ? json.get("msg").getAsString() : code);
                    }
                } catch (RuntimeException e) {
                    callBack.failed(e.getMessage());
                }
            }
        });
    }

    public interface CheckTokenCallBack {
        void success(String licenseNum);

        void failed(String error);
    }
}
