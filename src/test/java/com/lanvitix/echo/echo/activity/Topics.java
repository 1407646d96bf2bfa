package com.lanvitix.echo.echo.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Topics and answers for the topic screens' tests, through the replacement backend. */
final class Topics {
    private Topics() {
    }

    static String newUser() throws Exception {
        return JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0).getString("UserId");
    }

    /** The shipped topic at the given place of the topic list ({Id, Title, Num, Files}). */
    static JSONObject topic(int index) throws Exception {
        return Accounts.post("/Topic/TopicList", Map.of("isRecommend", "0", "page", "1", "pageSize", "100"), null)
                .getJSONArray("Data").getJSONObject(index);
    }

    /** Posts an answer with the given number of pictures as the answer screen does; returns its row {PetName, HeadImg, TopicAnswer}. */
    static JSONObject answer(String userId, int topicId, String text, int pictures) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < pictures; i++) {
            File file = File.createTempFile("answer", ".png");
            file.deleteOnExit();
            Files.write(file.toPath(), ("picture " + i).getBytes());
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        body.addFormDataPart("userId", userId).addFormDataPart("topicId", topicId + "").addFormDataPart("answerContent", text);
        Request request = new Request.Builder().url(Backend.server().baseUrl() + "/Topic/AnswerAdd").post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string()).getJSONArray("Data").getJSONObject(0);
        }
    }

    static void reply(String userId, int answerId, String text) throws Exception {
        Accounts.post("/Topic/ReplyAdd", Map.of("userId", userId, "answerId", answerId + "", "replyContent", text), null);
    }
}
