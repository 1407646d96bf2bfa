/*
 * Tests the answers screen for one topic. open() builds HtListActivity with the topic id, title
 * and a count of 3 as extras, then returns the inner ListView. Position 0 of that list is a header
 * and the answers follow. Tests seed answers through Topics and wait with Backend.await for the
 * asynchronous load. They then check the header, the answer rows, the screens that taps start, and
 * paging by pull-up and pull-down, including a pull-up whose request fails. Every test calls
 * open(), so close() always has a controller to destroy.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A topic's answers, opened from the moments feed's topic strip. */
@RunWith(RobolectricTestRunner.class)
public class HtListActivityTest {
    private ActivityController<HtListActivity> controller;
    private ListView list;

    @Before
    public void signIn() throws Exception {
        Backend.server();
        Accounts.signIn();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private HtListActivity open(JSONObject topic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtListActivity.class)
                .putExtra("TopicId", topic.getIntValue("Id")).putExtra("TopicTitle", topic.getString("Title")).putExtra("num", 3);
        controller = Robolectric.buildActivity(HtListActivity.class, intent).setup();
        list = ((PullToRefreshListView) controller.get().findViewById(R.id.list_view)).getRefreshableView();
        return controller.get();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAnswersUnderTheTopicAndOpensThem() throws Exception {
        JSONObject topic = Topics.topic(3);
        // Two pictures are seeded so the viewer check can tap the second one.
        int answerId = Topics.answer(Topics.newUser(), topic.getIntValue("Id"), "一只橘猫", 2).getJSONObject("TopicAnswer").getIntValue("Id");
        HtListActivity activity = open(topic);
        Backend.await(() -> list.getAdapter().getCount() > 1);

        View header = list.getAdapter().getView(0, null, list);
        assertEquals(topic.getString("Title"), text(header, R.id.tv_title));
        assertEquals("已产生3条回复", text(header, R.id.tv_num));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("一只橘猫", text(row, R.id.tv_content));

        GridView pictures = row.findViewById(R.id.gridview);
        // Tapping picture 1 opens the viewer with both paths and index 1, so it starts at the
        // tapped picture.
        pictures.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetImageTouchActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayListExtra("pic_paths").size());
        assertEquals(1, viewer.getIntExtra("index", -1));

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole answer item, identified here by its inner
        // TopicAnswer id.
        assertEquals(answerId, ((HtListItem) detail.getSerializableExtra("item")).getTopicAnswer().getId());

        activity.findViewById(R.id.rl_send).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(topic.getIntValue("Id"), add.getIntExtra("id", 0));
        // The add-answer screen gets the topic id, with the topic title passed as its content
        // extra.
        assertEquals(topic.getString("Title"), add.getStringExtra("content"));
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownStartsOver() throws Exception {
        JSONObject topic = Topics.topic(4);
        String writer = Topics.newUser();
        // Eleven answers are one more than the first page holds: the 11 entries awaited are the
        // header plus 10 answers.
        for (int i = 0; i < 11; i++) Topics.answer(writer, topic.getIntValue("Id"), "菜 " + i, 0);
        open(topic);
        Backend.await(() -> list.getAdapter().getCount() == 11);

        list.setSelection(10);
        Backend.pull(controller.get().findViewById(R.id.list_view), -300);
        // A pull-up at the last row appends the next page, so the count passes 11.
        Backend.await(() -> list.getAdapter().getCount() > 11);
        // Runs queued main-thread work for a second so the pull-up has settled before the opposite
        // pull begins.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.setSelection(0);
        Backend.pull(controller.get().findViewById(R.id.list_view), 300);
        // A pull-down reloads from the first page, dropping the appended answer and returning to
        // the header plus 10.
        Backend.await(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void aPullUpThatFailsEndsSaysSoAndTheNextAsksForTheSamePage() throws Exception {
        JSONObject topic = Topics.topic(5);
        String writer = Topics.newUser();
        for (int i = 0; i < 11; i++) Topics.answer(writer, topic.getIntValue("Id"), "花 " + i, 0);
        PullToRefreshListView pull = open(topic).findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() == 11);
        // Only the answers endpoint fails, and only after the first page is in.
        Backend.point(Backend.NO_NETWORK, "topicAnswerUrl");
        list.setSelection(10);
        Backend.pull(pull, -300);
        String failed = controller.get().getString(R.string.wangluoshibai);
        Backend.await(() -> !pull.isRefreshing() && failed.equals(ShadowToast.getTextOfLatestToast()));
        // With the backend restored, the same pull-up adds rows, so the failure left the next page
        // still to be fetched.
        Backend.restore();
        Backend.pull(pull, -300);
        Backend.await(() -> list.getAdapter().getCount() > 11);
    }
}
