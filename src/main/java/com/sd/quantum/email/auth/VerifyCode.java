/*
 * Requests a verification code for a phone account by posting a flat parameter map through
 * HttpClientUtil to the login service and reporting the outcome to a VerifyCodeCallBack. The reply
 * is parsed with Gson into VerifyCodeResponse. Its code string chooses between success, two
 * dedicated localized messages for codes 4006 and 4012, and a generic localized message that
 * carries the raw code and the server's text.
 */
package com.sd.quantum.email.auth;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.utils.HttpClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import unnamed.FolderUtils;

public class VerifyCode {

    public static void get(String account, String clientName, String clientVersion, final VerifyCodeCallBack callBack) {
        String requestSn = RandomUtils.random(10);
        Map<String, Object> params = new HashMap<>();

        // Unlike Register, every field sits at the top level of the request, with no nested data
        // map.
        params.put("request_sn",  requestSn);
        params.put("type", "phone");
        params.put("account", account);
        params.put("client_name",  clientName);
        params.put("client_version", clientVersion);
        params.put("app_type", "33");

        String jsonString = new Gson().toJson(params);
        // Endpoint index 8 is turned into the URL suffix for this call by UrlManager.getEndUri.
        HttpClientUtil.postJson(params, UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(8), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.failed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                try {
                    VerifyCodeResponse urlResponse = new Gson().fromJson(result, new TypeToken<VerifyCodeResponse>(){}.getType());
                    // Gson returns null rather than throwing when the body is empty, so this check
                    // keeps the code lookup below from failing.
                    if (urlResponse == null) {
                        callBack.failed("empty response");
                        return;
                    }
                    String code = urlResponse.getCode();
                    if ("200".equals(code)) {
                        callBack.success();
                    } else if ("4006".equals(code)) {
                        // Codes 4006 and 4012 each map to their own text from the string
                        // resources, looked up through FolderUtils.getStringById.
                        callBack.failed(FolderUtils.getStringById(R.string.login_request_code));
                    } else if ("4012".equals(code)) {
                        callBack.failed(FolderUtils.getStringById(R.string.login_request_code_two));
                    } else {
                        // Any other code yields the error-code label, a colon and the code, then
                        // the info label, a colon and the server message, e.g. code 5000 gives
                        // "<code label>:5000<info label>:<msg>".
                        callBack.failed(FolderUtils.getStringById(R.string.common_email_err_code) + ":" + code + FolderUtils.getStringById(R.string.common_email_err_info) + ":" + urlResponse.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    callBack.failed(e.getMessage());
                }
            }
        });
    }

    /**
     * success carries no value, because nothing in the reply beyond its code is used.
     */
    public interface VerifyCodeCallBack {
        void success();
        void failed(String err);
    }


    /**
     * Field names must match the JSON keys, since Gson maps fields to keys by name.
     */
    public class VerifyCodeResponse {
        private String code;
        private VerifyCodeResponseData data;
        private String msg;
        private String request_sn;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public VerifyCodeResponseData getData() {
            return data;
        }

        public void setData(VerifyCodeResponseData data) {
            this.data = data;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getRequest_sn() {
            return request_sn;
        }

        public void setRequest_sn(String request_sn) {
            this.request_sn = request_sn;
        }
    }


    /**
     * Has no fields, so Gson ignores whatever the data object in the reply contains.
     */
    public class VerifyCodeResponseData {

    }
}
