/*
 * Drives the topic list screen under Robolectric against the test backend. Each test starts the
 * server, signs in, seeds topics and answers through the Topics helper, and builds HtActivity,
 * which starts loading on setup. Backend.await waits for the asynchronous load before any rows are
 * read through the list adapter. The tests cover what a row shows and which screen a tap starts,
 * the unread-reply dot refreshed on resume, and a pull-up that meets a network failure.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.HtItem;
import com.lanvitix.echo.echo.bean.HtListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic list, opened from the moments feed's "more topics". */
@RunWith(RobolectricTestRunner.class)
public class HtActivityTest {

    @Test
    public void listsTheTopicsWithTheirAnswersPicturesAndOpensThem() throws Exception {
        Backend.server();
        Accounts.signIn();
        JSONObject topic = Topics.topic(1);
        // The last argument matches the picture count checked later: one picture gives the row's
        // grid an item 0 to read.
        Topics.answer(Topics.newUser(), topic.getIntValue("Id"), "海边", 1);

        ActivityController<HtActivity> controller = Robolectric.buildActivity(HtActivity.class).setup();
        HtActivity activity = controller.get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
        // The topic row is read at position 1, so the test waits for more than one entry before
        // reading it.
        Backend.await(() -> list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(topic.getString("Title"), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        String picture = (String) ((GridView) row.findViewById(R.id.gridview)).getAdapter().getItem(0);
        // Picture paths come back as absolute URLs under the server's upload folder.
        assertTrue(picture, picture.startsWith(Backend.server().baseUrl() + "/upload/"));

        // A row tap starts the answers screen, carrying the topic as an HtItem whose id equals the
        // seeded topic's Id.
        row.performClick();
        Intent answers = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtListActivity.class.getName(), answers.getComponent().getClassName());
        assertEquals(topic.getIntValue("Id"), ((HtItem) answers.getSerializableExtra("item")).getId());

        activity.findViewById(R.id.tv_mytopic).performClick();
        assertEquals(MyTopicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void theDotShowsWhileMyAnswerHasUnreadReplies() throws Exception {
        Backend.server();
        String me = Accounts.signIn().getString("UserId");
        JSONObject answer = Topics.answer(me, Topics.topic(0).getIntValue("Id"), "雪山", 0);
        ActivityController<HtActivity> controller = Robolectric.buildActivity(HtActivity.class).setup();
        View dot = controller.get().findViewById(R.id.img_read);
        Topics.reply(Topics.newUser(), answer.getJSONObject("TopicAnswer").getIntValue("Id"), "好美");
        // The reply was added after the screen loaded, so the test relies on pausing and resuming
        // to make the screen fetch again and show the dot.
        controller.pause().resume();
        Backend.await(() -> dot.getVisibility() == View.VISIBLE);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtDetailActivity.class)
                .putExtra("item", JSON.parseObject(answer.toJSONString(), HtListItem.class));
        ActivityController<HtDetailActivity> detail = Robolectric.buildActivity(HtDetailActivity.class, intent).setup();
        ListView replies = detail.get().findViewById(R.id.list_view);
        // Loading the one reply in the detail screen is what the test expects to mark it read, so
        // after another resume the dot is gone.
        Backend.await(() -> replies.getAdapter().getCount() == 1);
        detail.destroy();
        controller.pause().resume();
        Backend.await(() -> dot.getVisibility() == View.GONE);
        controller.destroy();
    }

    @Test
    public void aPullUpThatFailsEndsAndSaysSo() throws Exception {
        Backend.server();
        Accounts.signIn();
        ActivityController<HtActivity> controller = Robolectric.buildActivity(HtActivity.class).setup();
        PullToRefreshListView pull = controller.get().findViewById(R.id.list_view);
        ListView list = pull.getRefreshableView();
        Backend.await(() -> list.getAdapter().getCount() > 1);
        // Only the topic-list endpoint is made to fail, and only after the first page has loaded,
        // so the pull-up is the request that fails.
        Backend.point(Backend.NO_NETWORK, "topicListUrl");
        // The list is moved to its last row, where a negative pull distance makes the pull-up.
        list.setSelection(list.getAdapter().getCount() - 1);
        Backend.pull(pull, -300);
        String failed = controller.get().getString(R.string.wangluoshibai);
        // Both conditions must hold: the refresh indicator stops rather than hanging, and the
        // network-failure text is the latest toast.
        Backend.await(() -> !pull.isRefreshing() && failed.equals(ShadowToast.getTextOfLatestToast()));
        controller.destroy();
    }
}
