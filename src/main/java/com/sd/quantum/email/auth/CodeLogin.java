package com.sd.quantum.email.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.bean.AIRequestBean;
import com.sd.quantum.email.bean.HistoryBean;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.utils.HttpClientUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Requests to the login service: logging in by code or password, changing the password, checking and listing
 * bound mail accounts, and the AI chat. Results arrive through callbacks on OkHttp's threads.
 */
public class CodeLogin {

    /** The AI service answered with an error status. */
    public static final String AI_ERR_CODE_1000 = "1000";
    /** The AI request could not be sent. */
    public static final String AI_ERR_CODE_1001 = "1001";
    /** The AI answer broke off while it was read. */
    public static final String AI_ERR_CODE_5001 = "5001";
    /** The AI service was not found. */
    public static final String AI_ERR_CODE_404 = "404";
    /** Network error and timeout codes of the login requests. */
    public static final String ERR_CODE_NETWORK = "5001";
    public static final String ERR_CODE_TIMEOUT = "5002";

    /** Passed to AIRequestCallBack.success when the answer ends or is stopped. */
    public static final String stopMark = "QUANTUM_AI_STREAM_STOP";
    /** Set to stop reading the AI answer that is streaming. */
    public static volatile boolean stopInputStream = false;

    private static final String AI_MODEL = "ollama-72b";

    public interface CodeLoginCallBack {
        void success(String result);

        void failed(String msg, String code);
    }

    public interface AIRequestCallBack {
        void success(String data);

        void failed(String msg, String code);
    }

    /**
     * Logs in with a phone number and the SMS code. "4001" means the number is not registered, "4002" a wrong
     * code; the token comes back on success.
     */
    public static void doLogin(String account, String vcode, String clientName, String clientVersion, final CodeLoginCallBack callBack) {
        Map<String, String> data = loginData("phone", account, clientName, clientVersion);
        data.put("vcode", vcode);
        login(data, callBack);
    }

    /**
     * Logs in with a phone number and password. "4001" means the number is not registered, "4004" a wrong number
     * or password; the token comes back on success.
     */
    public static void passwordLogin(String account, String password, String clientName, String clientVersion, final CodeLoginCallBack callBack) {
        Map<String, String> data = loginData("password", account, clientName, clientVersion);
        data.put("password", password);
        login(data, callBack);
    }

    /**
     * Changes the login password of the token's user; the old one must match.
     */
    public static void editPassword(String oldPassword, String newPassword, String token, String account, final CodeLoginCallBack callBack) {
        Map<String, String> data = new HashMap<>();
        data.put("account", account);
        data.put("old_password", oldPassword);
        data.put("new_password", newPassword);
        post(3, token, data, new Answer() {
            @Override
            public void ok(JsonObject json) {
                callBack.success(text(json, "msg"));
            }

            @Override
            public void refused(String msg, String code) {
                callBack.failed(msg, code);
            }
        });
    }

    /**
     * Asks whether the mail account may be bound to the token's user: data.result "1" binds it, "2" means another
     * user holds it. "700" and "403" refuse the token.
     */
    public static void verifyEmailAccount(String token, String email, final CodeLoginCallBack callBack) {
        Map<String, String> data = new HashMap<>();
        data.put("account", email);
        post(4, token, data, new Answer() {
            @Override
            public void ok(JsonObject json) {
                callBack.success(text(json.getAsJsonObject("data"), "result"));
            }

            @Override
            public void refused(String msg, String code) {
                callBack.failed(msg, code);
            }
        });
    }

    /**
     * Lists the mail accounts bound to the signed-in user; success gets the whole JSON answer.
     */
    public static void getBindAccountInfo(final AIRequestCallBack callBack) {
        String token = SharePreferenceUtil.getAccountToken(EmailApplication.getContext());
        Map<String, String> data = new HashMap<>();
        data.put("account", SharePreferenceUtil.getUserAccount(EmailApplication.getContext()));
        post(5, token, data, new Answer() {
            @Override
            public void ok(JsonObject json) {
                callBack.success(json.toString());
            }

            @Override
            public void refused(String msg, String code) {
                callBack.failed(msg, code);
            }
        });
    }

    /**
     * Sends the chat to the AI service and passes each streamed line (an AIOLLAMA72bResultBean JSON) to success,
     * then stopMark when the answer ends or stopInputStream is set; a new request clears stopInputStream.
     */
    public static void getAIAnswerContentOLLAMA(List<HistoryBean> messages, final AIRequestCallBack callBack) {
        stopInputStream = false;
        AIRequestBean request = new AIRequestBean();
        AIRequestBean.DataBean data = new AIRequestBean.DataBean();
        data.setMessages(messages);
        data.setModel(AI_MODEL);
        data.setStream(true);
        request.setData(data);
        request.setAppType("33");
        request.setRequestSn(RandomUtils.random(10));
        request.setToken(SharePreferenceUtil.getAccountToken(EmailApplication.getContext()));
        // the AI service of the platform chosen now (APP_AI_ADDRESS_OLLAMA keeps the one the app started with)
        HttpClientUtil.postAiRequest(request, UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(13), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.failed(e.getMessage(), AI_ERR_CODE_1001);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 404) {
                    callBack.failed(response.message(), AI_ERR_CODE_404);
                    response.close();
                    return;
                }
                if (!response.isSuccessful()) {
                    callBack.failed(response.message(), AI_ERR_CODE_1000);
                    response.close();
                    return;
                }
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while (!stopInputStream && (line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            callBack.success(line);
                        }
                    }
                    callBack.success(stopMark);
                } catch (IOException e) {
                    callBack.failed(e.getMessage(), AI_ERR_CODE_5001);
                }
            }
        });
    }

    private interface Answer {
        void ok(JsonObject json);

        void refused(String msg, String code);
    }

    private static Map<String, String> loginData(String type, String account, String clientName, String clientVersion) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("account", account);
        data.put("client_name", clientName);
        data.put("client_version", clientVersion);
        data.put("app_type", "33");
        return data;
    }

    private static void login(Map<String, String> data, final CodeLoginCallBack callBack) {
        post(1, null, data, new Answer() {
            @Override
            public void ok(JsonObject json) {
                callBack.success(text(json.getAsJsonObject("data"), "token"));
            }

            @Override
            public void refused(String msg, String code) {
                callBack.failed(msg, code);
            }
        });
    }

    /**
     * Posts {request_sn, token, data} to the endpoint; a "200" code is ok, anything else refused with the server's
     * msg and code, a failed request refused with ERR_CODE_TIMEOUT or ERR_CODE_NETWORK.
     */
    private static void post(int type, String token, Map<String, String> data, final Answer answer) {
        Map<String, Object> params = new HashMap<>();
        params.put("request_sn", RandomUtils.random(10));
        if (token != null) {
            params.put("token", token);
        }
        params.put("data", data);
        HttpClientUtil.postJson(params, UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(type), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.refused(e.getMessage(), e instanceof SocketTimeoutException ? ERR_CODE_TIMEOUT : ERR_CODE_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                    String code = text(json, "code");
                    if ("200".equals(code)) {
                        answer.ok(json);
                    } else {
                        answer.refused(text(json, "msg"), code);
                    }
                } catch (RuntimeException e) {
                    answer.refused(e.getMessage(), String.valueOf(response.code()));
                }
            }
        });
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
