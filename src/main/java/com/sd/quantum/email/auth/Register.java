/*
 * Makes two calls to the login service. register sends a phone account and verification code and
 * reports the token returned; joinOrg sends a token with an organisation code and reports the
 * organisation name. Both build a request map with a request_sn from RandomUtils.random(10), post
 * it through HttpClientUtil to APP_LOGIN_URL plus a suffix from UrlManager.getEndUri, and parse
 * the reply into RegisterResponse with Gson. Results reach the caller only through its callback; a
 * code other than "200" or a JSON syntax error is reported through failed.
 */
package com.sd.quantum.email.auth;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.utils.HttpClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Register {
    /**
     * 加入企业登录
     * @param callBack 回调
     */
    public static void joinOrg(String token, final JoinOrgCallBack callBack) {

        String requestSn = RandomUtils.random(10);
        Map<String, Object> params = new HashMap<>();
        Map<String, String> data = new HashMap<>();
        String org_code = "";
        // The organisation code depends only on which server UrlManager.CIPHER_IP names: either of
        // the two listed hosts gets GJSYS001, and any other value gets GJSYS000.
        if ("cipher-one.example".equals(UrlManager.CIPHER_IP)
                || "cipher-two.example".equals(UrlManager.CIPHER_IP)) {
            org_code = "GJSYS001";
        } else {
            org_code = "GJSYS000";
        }


        // request_sn and token sit at the top level of the request, while the organisation fields
        // are nested under data.
        params.put("request_sn", requestSn);
        params.put("token", token);

        data.put("org_code", org_code);
        // org_name is sent empty; on success the name is read from the response instead.
        data.put("org_name", "");
        params.put("data", data);
        String jsonString = new Gson().toJson(params);
        HttpClientUtil.postJson(params, UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(7), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures pass only the exception message to the caller.
                callBack.failed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                try {
                    RegisterResponse urlResponse = new Gson().fromJson(result, new TypeToken<RegisterResponse>(){}.getType());
                    // The code is compared as a string; a JSON number 200 also matches, because
                    // Gson reads a number into a String field as its text.
                    if ("200".equals(urlResponse.getCode())) {
                        // On success only the org_name of the response's data object is handed to
                        // the caller.
                        callBack.success(urlResponse.getData().getOrg_name());
                    } else {
                        callBack.failed(urlResponse.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    callBack.failed(e.getMessage());
                }
            }
        });
    }

    /**
     * success receives the organisation name from the reply, and failed receives an error message.
     */
    public interface JoinOrgCallBack {
        void success(String orgName);
        void failed(String err);
    }

    /**
     *
     * @param account   手机号
     * @param vcode     验证码
     * @param clientName    客户端名称
     * @param clientVersion 客户端版本
     * @param callBack      回调
     */
    public static void register(String account, String vcode, String clientName, String clientVersion, final RegisterCallBack callBack) {

        String requestSn = RandomUtils.random(10);
        Map<String, Object> params = new HashMap<>();
        Map<String, String> data = new HashMap<>();
        params.put("request_sn", requestSn);

        // Unlike joinOrg, no token is sent; every login field, including the fixed type "phone"
        // and app_type "33", goes under data.
        data.put("type", "phone");
        data.put("account", account);
        data.put("vcode", vcode);
        data.put("client_name", clientName);
        data.put("client_version", clientVersion);
        data.put("app_type", "33");
        params.put("data", data);
        String jsonString = new Gson().toJson(params);
        // Endpoint index 6 differs from joinOrg's 7; UrlManager.getEndUri turns each index into a
        // URL suffix.
        HttpClientUtil.postJson(params, UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(6), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.failed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                try {
                    RegisterResponse urlResponse = new Gson().fromJson(result, new TypeToken<RegisterResponse>(){}.getType());
                    if ("200".equals(urlResponse.getCode())) {
                        callBack.success(urlResponse.getData().getToken());
                    } else {
                        // The failure text joins the server's code and message, e.g. code 4001
                        // with msg "x" gives "状态:4001信息:x".
                        callBack.failed("状态:" + urlResponse.getCode() + "信息:" + urlResponse.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    callBack.failed(e.getMessage());
                }
            }
        });
    }

    /**
     * success receives the token taken from the response's data object.
     */
    public interface RegisterCallBack {
        void success(String token);
        void failed(String err);
    }


    /**
     * Gson fills these fields by matching their names to the JSON keys, so code, data, msg and
     * request_sn must keep the server's spelling.
     */
    public class RegisterResponse {
        private String code;
        private RegisterResponseData data;
        private String msg;
        private String request_sn;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public RegisterResponseData getData() {
            return data;
        }

        public void setData(RegisterResponseData data) {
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
     * Shared by both calls: joinOrg reads only org_name and register reads only token, so either
     * field may be null in a given reply.
     */
    public class RegisterResponseData {
        private String org_name;
        private String token;

        public String getOrg_name() {
            return org_name;
        }

        public void setOrg_name(String org_name) {
            this.org_name = org_name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
