/*
 * Tests the answer detail screen. Setup seeds an answer with one picture by a fresh user and one
 * reply from a second user. It then opens HtDetailActivity with that answer as an HtListItem extra
 * and waits until the reply list shows that single reply. The tests check what the screen shows
 * and that a sent reply is added both on screen and on the backend. They also check where the
 * author's photo and report buttons lead, and that a blank reply is refused.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.HtListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** One answer with its replies, opened from a topic's answers. */
@RunWith(RobolectricTestRunner.class)
public class HtDetailActivityTest {
    private ActivityController<HtDetailActivity> controller;
    private HtDetailActivity activity;
    /**
     * The answer's author, checked against the extras of the profile and report screens.
     */
    private String writer;
    private int answerId;
    private ListView replies;

    @Before
    public void open() throws Exception {
        Backend.server();
        Accounts.signIn();
        writer = Topics.newUser();
        JSONObject answer = Topics.answer(writer, Topics.topic(5).getIntValue("Id"), "海底捞", 1);
        answerId = answer.getJSONObject("TopicAnswer").getIntValue("Id");
        Topics.reply(Topics.newUser(), answerId, "同意");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtDetailActivity.class)
                .putExtra("item", JSON.parseObject(answer.toJSONString(), HtListItem.class));
        controller = Robolectric.buildActivity(HtDetailActivity.class, intent).setup();
        activity = controller.get();
        replies = activity.findViewById(R.id.list_view);
        // Every test starts from exactly one reply, which the later counts of 2 and 1 depend on.
        Backend.await(() -> replies.getAdapter().getCount() == 1);
    }

    @After
    public void close() {
        controller.destroy();
    }

    /**
     * Types into the reply box and taps send, the same path a user takes.
     */
    private void reply(String text) {
        ((EditText) activity.findViewById(R.id.et_huifu)).setText(text);
        activity.findViewById(R.id.tv_huifu).performClick();
    }

    @Test
    public void showsTheAnswerAndItsRepliesAndAddsOne() throws Exception {
        assertEquals("海底捞", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        View row = replies.getAdapter().getView(0, null, replies);
        assertEquals("同意", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        reply("我也喜欢");
        Backend.await(() -> replies.getAdapter().getCount() == 2);
        // A successful send also clears the box.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_huifu)).getText().toString());
        // The new reply is the second entry the backend returns for this answer, after the seeded
        // one.
        assertEquals("我也喜欢", Accounts.post("/Topic/TopicReply", Map.of("topicAnswerId", answerId + ""), null)
                .getJSONArray("Data").getJSONObject(1).getJSONObject("TopicReply").getString("ReplyContent"));

        activity.findViewById(R.id.img_photo).performClick();
        assertEquals(writer, shadowOf(activity).getNextStartedActivity().getStringExtra("userid"));
        activity.findViewById(R.id.img_jubao).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(writer, report.getStringExtra("reportId"));
        // A report from this screen uses source type "3" and names the author, not the answer, as
        // the reported id.
        assertEquals("3", report.getStringExtra("sourceType"));
    }

    @Test
    public void anEmptyReplyIsRefused() throws Exception {
        // Whitespace alone counts as empty: the refusal toast shows and the backend still holds
        // only the seeded reply.
        reply("   ");
        assertEquals(activity.getString(R.string.pinglunweikong), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Accounts.post("/Topic/TopicReply", Map.of("topicAnswerId", answerId + ""), null).getJSONArray("Data").size());
    }
}
