/*
 * Exercises three pull-to-refresh moment lists: DyEveryActivity for a given user id,
 * MyDynamicActivity and MyDyPraiseActivity. Each test signs in, seeds moments, comments, likes or
 * a blacklist entry through the backend, opens a list with open and reads the adapter of the
 * PullToRefreshListView's inner ListView. controller holds the list screen opened last and detail
 * holds a DyDetailActivity when one is opened; close destroys both. pullUpOffline points a url key
 * at Backend.NO_NETWORK for one pull and restores it for the next.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.DyItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.lanvitix.echo.echo.dynamic.DynamicFragmentTest.moment;
import static com.lanvitix.echo.echo.dynamic.DynamicFragmentTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Moment lists: a person's (from their page), mine (from the Mine tab), those I liked. */
@RunWith(RobolectricTestRunner.class)
public class DyEveryActivityTest {
    /**
     * open overwrites controller, so a test opening several lists destroys the previous one itself
     * before reopening.
     */
    private ActivityController<?> controller, detail;
    private String me;

    @Before
    public void signIn() throws Exception {
        Backend.server();
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void close() {
        controller.destroy();
        if (detail != null) detail.destroy();
    }

    private ListView open(Class<? extends Activity> cls, Intent intent) {
        controller = Robolectric.buildActivity(cls, intent).setup();
        // The inner refreshable ListView is returned because its adapter holds the items; pulls
        // and isRefreshing go to the PullToRefreshListView wrapper.
        return ((PullToRefreshListView) controller.get().findViewById(R.id.list_view)).getRefreshableView();
    }

    /** A pull up with no network ends showing the failure; back online the next pull up brings the page it missed. */
    private void pullUpOffline(Class<? extends Activity> cls, Intent intent, String url, int page) {
        ListView list = open(cls, intent);
        PullToRefreshListView view = controller.get().findViewById(R.id.list_view);
        // page is the first page's size on that screen: 10 for a person's moments and for liked
        // moments, 20 for mine, as the calls below pass.
        Backend.await(() -> list.getAdapter().getCount() == page);
        Backend.point(Backend.NO_NETWORK, url);
        // Selecting the last row puts the list at its end, so the pull with negative distance
        // loads more instead of refreshing from the top.
        list.setSelection(page - 1);
        Backend.pull(view, -300);
        // Waiting for refreshing to stop makes sure the failed request is over before its
        // wangluoshibai toast is checked.
        Backend.await(() -> !view.isRefreshing());
        assertEquals(view.getContext().getString(R.string.wangluoshibai), ShadowToast.getTextOfLatestToast());
        Backend.restore();
        Backend.pull(view, -300);
        // The seed data has exactly one item beyond each page size (11 against 10, 21 against 20),
        // so a working second pull gives page + 1.
        Backend.await(() -> list.getAdapter().getCount() == page + 1);
    }

    private static String text(ListView list, int i) {
        return ((DyItem) list.getAdapter().getItem(i)).getDynamic().getDescription();
    }

    @Test
    public void aPersonsMomentsTakeBackALikeMadeOnTheDetailPage() throws Exception {
        String person = newUser();
        moment(person, "一");
        moment(person, "二");
        ListView list = open(DyEveryActivity.class, new Intent().putExtra("id", person));
        Backend.await(() -> list.getAdapter().getCount() == 2);
        // Newest first: 二 was posted last and is row 0.
        assertEquals("二", text(list, 0));

        // Row 1 (一) starts the detail page for a result; the test builds that page itself from the
        // captured intent.
        list.getAdapter().getView(1, null, list).performClick();
        DyEveryActivity every = (DyEveryActivity) controller.get();
        Intent open = shadowOf(every).getNextStartedActivityForResult().intent;
        detail = Robolectric.buildActivity(DyDetailActivity.class, open).setup();
        detail.get().findViewById(R.id.img_dianzan).performClick();
        Backend.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The detail page's result code and intent are fed back by hand, since Robolectric
        // delivers results only through receiveResult; afterwards only row 1 is praised.
        shadowOf(every).receiveResult(open, shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
        assertEquals(1, ((DyItem) list.getAdapter().getItem(1)).getIsPraise());
        assertEquals(0, ((DyItem) list.getAdapter().getItem(0)).getIsPraise());
    }

    @Test
    public void myMomentsShowTheDotForUnreadComments() throws Exception {
        // The commented moment is the older one, so it is row 1, where img_read must be VISIBLE;
        // row 0, with no comment, keeps it GONE.
        String commented = moment(me, "有评论");
        moment(me, "没评论");
        Accounts.post("/Dynamic/CommentAdd", Map.of("userId", newUser(), "dId", commented, "commentContent", "赞"), null);
        ListView list = open(MyDynamicActivity.class, new Intent());
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_read).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.img_read).getVisibility());
    }

    @Test
    public void momentsILikedAreListed() throws Exception {
        // Only one of the two strangers' moments is liked by me, and only that one is listed, with
        // getIsPraise 1.
        String liked = moment(newUser(), "喜欢的");
        moment(newUser(), "没喜欢的");
        Accounts.post("/Dynamic/PraiseAdd", Map.of("userId", me, "dId", liked), null);
        ListView list = open(MyDyPraiseActivity.class, new Intent());
        Backend.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("喜欢的", text(list, 0));
        assertEquals(1, ((DyItem) list.getAdapter().getItem(0)).getIsPraise());
    }

    @Test
    public void aFailedPullUpIsShownAndTheNextBringsTheMissedPage() throws Exception {
        String person = newUser();
        // 21 moments of mine and 11 of person's, each of the 11 also liked by me: one item more
        // than the first page of every list checked below.
        for (int i = 0; i < 21; i++) {
            moment(me, "我的" + i);
            if (i < 11) Accounts.post("/Dynamic/PraiseAdd", Map.of("userId", me, "dId", moment(person, "他的" + i)), null);
        }
        pullUpOffline(DyEveryActivity.class, new Intent().putExtra("id", person), "getMyMomentsUrl", 10);
        controller.destroy();
        pullUpOffline(MyDynamicActivity.class, new Intent(), "getMyMomentsUrl", 20);
        controller.destroy();
        pullUpOffline(MyDyPraiseActivity.class, new Intent(), "praiseListUrl", 10);
    }

    @Test
    public void aRefusedPullDownEndsWithTheServersMessage() throws Exception {
        String person = newUser();
        moment(person, "一");
        ListView list = open(DyEveryActivity.class, new Intent().putExtra("id", person));
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // Once person blacklists me, a pull down (positive distance) ends with the server's
        // message as the toast.
        Accounts.post("/User/BlackListAdd", Map.of("userId", person, "blackUserId", me), null);
        PullToRefreshListView view = controller.get().findViewById(R.id.list_view);
        Backend.pull(view, 300);
        Backend.await(() -> !view.isRefreshing());
        assertEquals("无法查看该用户的动态", ShadowToast.getTextOfLatestToast());
    }
}
