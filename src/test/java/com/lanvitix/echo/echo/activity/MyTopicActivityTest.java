/*
 * Tests the screen that lists the signed-in user's own answers. Setup signs in and takes a topic
 * from Topics.topic(1). open() builds MyTopicActivity and returns the inner ListView, which has no
 * header here, so a first page of 10 answers gives exactly 10 entries. The tests check a row's
 * title, text and unread dot, its tap into the detail screen, and deletion through the long-press
 * dialog. They also check paging by pull-up and pull-down, and that failed or refused pull-ups
 * leave the next page to be fetched. Each test calls open(), so close() always has a controller to
 * destroy.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.HtListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My answers, opened from the topic list's "my topics". */
@RunWith(RobolectricTestRunner.class)
public class MyTopicActivityTest {
    private ActivityController<MyTopicActivity> controller;
    private String me;
    private JSONObject topic;

    @Before
    public void signIn() throws Exception {
        Backend.server();
        me = Accounts.signIn().getString("UserId");
        topic = Topics.topic(1);
    }

    @After
    public void close() {
        controller.destroy();
    }

    private ListView open() {
        controller = Robolectric.buildActivity(MyTopicActivity.class).setup();
        return ((PullToRefreshListView) controller.get().findViewById(R.id.list_view)).getRefreshableView();
    }

    @Test
    public void listsMyAnswersWithTheirUnreadRepliesAndOpensOne() throws Exception {
        // A reply from another user gives this answer an unread reply, which the row's dot must
        // show.
        int answerId = Topics.answer(me, topic.getIntValue("Id"), "日出", 0).getJSONObject("TopicAnswer").getIntValue("Id");
        Topics.reply(Topics.newUser(), answerId, "真早");
        ListView list = open();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(topic.getString("Title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("日出", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_read).getVisibility());

        row.performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HtDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the full item, identified by its TopicAnswer id.
        assertEquals(answerId, ((HtListItem) detail.getSerializableExtra("item")).getTopicAnswer().getId());
    }

    @Test
    public void aLongPressDeletesMyAnswer() throws Exception {
        Topics.answer(me, topic.getIntValue("Id"), "日落", 0);
        ListView list = open();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performLongClick();
        View del = ShadowDialog.getLatestDialog().findViewById(R.id.tv_del);
        while (!del.hasOnClickListeners()) del = (View) del.getParent();
        del.performClick();
        Backend.await(() -> list.getAdapter().getCount() == 0);
        // The backend no longer lists the answer either, not just the screen.
        assertEquals(0, Accounts.post("/Topic/MyTopicAnswer", Map.of("userId", me), null).getJSONArray("Data").size());
    }

    @Test
    public void pullingUpAddsMyOlderAnswers() throws Exception {
        // Eleven answers overflow the first page of 10 by one.
        for (int i = 0; i < 11; i++) Topics.answer(me, topic.getIntValue("Id"), "第" + i + "次", 0);
        ListView list = open();
        Backend.await(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);
        Backend.pull(controller.get().findViewById(R.id.list_view), -300);
        Backend.await(() -> list.getAdapter().getCount() == 11);
        // Lets the pull-up's main-thread work finish before the pull-down starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.setSelection(0);
        Backend.pull(controller.get().findViewById(R.id.list_view), 300);
        // A pull-down restarts at the first page, back to 10 entries.
        Backend.await(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void aPullUpThatFailsOrIsRefusedEndsSaysSoAndTheNextAsksForTheSamePage() throws Exception {
        for (int i = 0; i < 11; i++) Topics.answer(me, topic.getIntValue("Id"), "第" + i + "次", 0);
        ListView list = open();
        PullToRefreshListView pull = controller.get().findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);
        // The failure targets only this endpoint and is set after the first page has loaded.
        Backend.point(Backend.NO_NETWORK, "myTopicAnswerUrl");
        Backend.pull(pull, -300);
        String failed = controller.get().getString(R.string.wangluoshibai);
        Backend.await(() -> !pull.isRefreshing() && failed.equals(ShadowToast.getTextOfLatestToast()));
        Backend.restore();
        BaseApplication.userId = "0"; // signed out meanwhile: the backend refuses
        Backend.pull(pull, -300);
        // A refusal ends the pull-up just as a failure does, with the backend's sign-in prompt
        // shown as the toast.
        Backend.await(() -> !pull.isRefreshing() && "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The signed-in id lives in a static field, so it is set back before the last pull.
        BaseApplication.userId = me;
        Backend.pull(pull, -300);
        // Reaching 11 shows that neither the failed nor the refused pull-up moved paging past the
        // second page.
        Backend.await(() -> list.getAdapter().getCount() == 11);
    }
}
