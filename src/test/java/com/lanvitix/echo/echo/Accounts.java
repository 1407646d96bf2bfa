package com.lanvitix.echo.echo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.base.BaseApplication;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Users for the tests, made through the replacement backend's own register flow. */
public final class Accounts {
    public static final String PASSWORD = "secret1";
    private static final AtomicInteger next = new AtomicInteger();
    private static final OkHttpClient client = new OkHttpClient();

    private Accounts() {
    }

    /** A mobile number that no test has used yet in this run. */
    public static String newMobile() {
        return String.format("139%08d", next.incrementAndGet());
    }

    /** Gets a captcha session; returns its cookie ("EchoSid=..."). */
    public static String captchaSession() throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(Backend.server().baseUrl() + "/Common/SecurityCode").build()).execute()) {
            String cookie = response.header("Set-Cookie");
            return cookie.substring(0, cookie.indexOf(';'));
        }
    }

    /** The captcha text of a session cookie. */
    public static String captcha(String cookie) {
        return Backend.server().captcha(cookie.substring(cookie.indexOf('=') + 1));
    }

    /** The last SMS code the backend logged for the number. */
    public static String smsCode(String mobile) {
        List<String> log = Backend.server().log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS code for " + mobile + " ")) {
                return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no SMS code for " + mobile);
    }

    /** Posts a form to the backend and returns its answer. */
    public static JSONObject post(String path, Map<String, String> form, String cookie) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) body.add(e.getKey(), e.getValue());
        Request.Builder request = new Request.Builder().url(Backend.server().baseUrl() + path).post(body.build());
        if (cookie != null) request.header("cookie", cookie);
        try (Response response = client.newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** Registers a new user and returns its answer's Data (a JSON array with the user's row). */
    public static String register(String mobile) throws IOException {
        String cookie = captchaSession();
        post("/User/GetSMSCode", Map.of("mobile", mobile, "validateCode", captcha(cookie), "type", "1"), cookie);
        JSONObject answer = post("/User/Register", Map.of("mobile", mobile, "code", smsCode(mobile), "password", PASSWORD), cookie);
        if (!"y".equals(answer.getString("Status"))) throw new AssertionError(answer.getString("Msg"));
        return answer.getString("Data");
    }

    /** Registers a new user and signs the app in as that user, as the login screen does. */
    public static JSONObject signIn() throws IOException {
        String data = register(newMobile());
        BaseApplication.instance.saveUserInfo(data);
        return JSON.parseArray(data).getJSONObject(0);
    }
}
