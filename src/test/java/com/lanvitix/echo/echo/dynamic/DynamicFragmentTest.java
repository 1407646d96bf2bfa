/*
 * Exercises the moments tab of MainActivity against the test server. The @Before hook signs a user
 * in, and each test seeds users, follows, marks and moments through Accounts API calls before
 * openTab builds MainActivity and switches to the tab; @After destroys that controller. page()
 * finds a page's view inside the tab fragment, find() and row() look a moment up by its text
 * through the list adapter, and pull() fakes a finger drag that triggers refresh or load-more.
 * Results are awaited with Backend.await, and some are checked again on the server.
 */
package com.lanvitix.echo.echo.dynamic;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.DyDetailActivity;
import com.lanvitix.echo.echo.activity.HtActivity;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.activity.SendDyActivity;
import com.lanvitix.echo.echo.bean.DyItem;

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

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The moments tab of MainActivity: the feed (all or friends) and the "Mark" page. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {
    /**
     * Set by openTab; each test here calls it, and close() destroys it without a null check.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private String me;

    /** Another registered user (not signed in); returns his id. */
    public static String newUser() throws Exception {
        // register answers with a JSON array whose first object carries the new user's id.
        return JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0).getString("UserId");
    }

    /** Posts a text moment as the user; returns its id. */
    public static String moment(String userId, String text) throws Exception {
        // The id is read from Data[0].Dynamic.Id in the answer to the add call.
        return Accounts.post("/Dynamic/DynamicsAdd", Map.of("userId", userId, "description", text), null)
                .getJSONArray("Data").getJSONObject(0).getJSONObject("Dynamic").getString("Id");
    }

    @Before
    public void signIn() throws Exception {
        Backend.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void close() {
        controller.destroy();
    }

    private void openTab() {
        // Builds and shows MainActivity, switches to the moments tab, then runs the looper for 100
        // ms so the tab's pages attach and start loading.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rb_dynamic).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private View page(Class<?> cls) {
        // Two classes are named DynamicFragment: the one in the fragment package is the tab, and
        // its child fragment manager holds the pages, such as this package's DynamicFragment (the
        // feed) and DynamicListFragment (the mark list).
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof com.lanvitix.echo.echo.fragment.DynamicFragment)) continue;
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f)) return f.getView();
            }
        }
        // No attached page of that class fails the test here.
        throw new AssertionError("no " + cls);
    }

    private PullToRefreshListView feed() {
        return page(DynamicFragment.class).findViewById(R.id.list_view);
    }

    private static ListView list(PullToRefreshListView view) {
        // The inner ListView of the pull-to-refresh wrapper; its adapter holds the rows.
        return view.getRefreshableView();
    }

    /** The position of the moment with this text in the list, or -1. */
    private static int find(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DyItem item = (DyItem) list.getAdapter().getItem(i);
            // Rows with no dynamic are skipped, so they never match a text.
            if (item.getDynamic() != null && text.equals(item.getDynamic().getDescription())) return i;
        }
        return -1;
    }

    private View row(ListView list, String text) {
        Backend.await(() -> find(list, text) >= 0);
        // Builds a new row view from the adapter instead of reading an on-screen child, so it
        // works whatever the list's scroll position.
        return list.getAdapter().getView(find(list, text), null, list);
    }

    /** A finger drags the list down from its top (refresh) or up from its bottom (more). */
    private static void pull(PullToRefreshListView view, boolean down) {
        // Runs the looper first so the view has its size. The drag covers 300 px in five steps,
        // starting 10 px inside the top or bottom: for a height of 800, a pull up goes from 790 to
        // 490 in steps of 60.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        float x = view.getWidth() / 2f, from = down ? 10 : view.getHeight() - 10, to = down ? from + 300 : from - 300;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A pull up with no network ends showing the failure; back online the next pull up brings the page it missed. */
    private static void pullUpOffline(PullToRefreshListView view, String url, String missed) {
        ListView list = list(view);
        // Scrolling to the last row puts the list at its bottom, where a pull up means load more.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Only the named URL goes to NO_NETWORK, so the pull fails; restore() puts the URL back
        // before the second pull.
        Backend.point(Backend.NO_NETWORK, url);
        pull(view, false);
        // The failure toast is checked only after the refresh has ended.
        Backend.await(() -> !view.isRefreshing());
        assertEquals(view.getContext().getString(R.string.wangluoshibai), ShadowToast.getTextOfLatestToast());
        Backend.restore();
        pull(view, false);
        Backend.await(() -> find(list, missed) >= 0);
        // Lets the list settle before the caller pulls again.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedShowsEveryoneAndTheFriendsFilterLeavesOutStrangers() throws Exception {
        String friend = newUser(), stranger = newUser();
        // Follows in both directions make friend a friend; stranger has no link to me.
        Accounts.post("/Like/AddFollow", Map.of("userId", me, "follower", friend), null);
        Accounts.post("/Like/AddFollow", Map.of("userId", friend, "follower", me), null);
        moment(friend, "朋友的动态");
        moment(stranger, "陌生人的动态");
        openTab();
        ListView list = list(feed());
        Backend.await(() -> find(list, "陌生人的动态") >= 0 && find(list, "朋友的动态") >= 0);

        page(DynamicFragment.class).findViewById(R.id.tv_shaixuan).performClick();
        // The filter button opens a popup, and rb_haoyou in it switches the feed to friends only.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rb_haoyou).performClick();
        Backend.await(() -> find(list, "陌生人的动态") < 0);
        assertTrue(find(list, "朋友的动态") >= 0);
        assertEquals(main.getString(R.string.dy_haoyoudongtai),
                ((TextView) page(DynamicFragment.class).findViewById(R.id.tv_quanbu)).getText().toString());
    }

    @Test
    public void likingTwiceUndoesTheLike() throws Exception {
        moment(newUser(), "点赞我");
        openTab();
        View row = row(list(feed()), "点赞我");
        // The tap goes to a row view built by row(); the count on that same view changes, and the
        // server's praise list for me holds one entry.
        row.findViewById(R.id.img_dianzan).performClick();
        Backend.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_dianzan)).getText().toString());
        assertEquals(1, Accounts.post("/Dynamic/PraiseList", Map.of("userId", me), null).getJSONArray("Data").size());

        // A second tap on the same row removes the like, both on the view and on the server.
        row.findViewById(R.id.img_dianzan).performClick();
        Backend.await(() -> "已取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_dianzan)).getText().toString());
        assertEquals(0, Accounts.post("/Dynamic/PraiseList", Map.of("userId", me), null).getJSONArray("Data").size());
    }

    @Test
    public void markedUsersMomentsShowUnderMarkUntilUnmarked() throws Exception {
        moment(newUser(), "Mark我");
        openTab();
        ListView list = list(feed());
        // Marking happens from the feed row; the mark list shows the moment only after a pull down
        // refreshes it.
        row(list, "Mark我").findViewById(R.id.tv_mark).performClick();
        Backend.await(() -> "Mark成功".equals(ShadowToast.getTextOfLatestToast()));

        ((ViewPager) ((View) page(DynamicFragment.class).getParent()).findViewById(R.id.viewPager)).setCurrentItem(1);
        // The pager's second page holds DynamicListFragment, the mark list.
        PullToRefreshListView marks = page(DynamicListFragment.class).findViewById(R.id.list_view);
        pull(marks, true);
        Backend.await(() -> find(list(marks), "Mark我") >= 0);

        // the row now cancels the mark
        row(list, "Mark我").findViewById(R.id.tv_mark).performClick();
        Backend.await(() -> "已取消Mark".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the row settle after the unmark before the mark list is refreshed.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        pull(marks, true);
        Backend.await(() -> find(list(marks), "Mark我") < 0);
    }

    @Test
    public void pullingUpAppendsTheNextPage() throws Exception {
        String writer = newUser();
        // The test waits for 第2条 before pulling and for 第0条 after, so the oldest moments arrive
        // only with the next page.
        for (int i = 0; i < 12; i++) moment(writer, "第" + i + "条");
        openTab();
        ListView list = list(feed());
        Backend.await(() -> find(list, "第2条") >= 0);
        // The first row must not change: load-more appends the next page instead of replacing the
        // list.
        Object first = list.getAdapter().getItem(0);
        list.setSelection(list.getAdapter().getCount() - 1);
        pull(feed(), false);
        Backend.await(() -> find(list, "第0条") >= 0);
        assertTrue(find(list, "第11条") >= 0);
        assertEquals(first, list.getAdapter().getItem(0));
    }

    @Test
    public void rowsAndButtonsOpenTheirScreens() throws Exception {
        String writer = newUser();
        moment(writer, "打开我");
        openTab();
        ListView list = list(feed());
        View row = row(list, "打开我");
        // The row click starts DyDetailActivity with the DyItem as a serializable extra; the photo
        // click starts a screen given the writer's id under userid.
        row.performClick();
        Intent detail = started();
        assertEquals(DyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("打开我", ((DyItem) detail.getSerializableExtra("dyItem")).getDynamic().getDescription());
        row.findViewById(R.id.img_photo).performClick();
        assertEquals(writer, started().getStringExtra("userid"));

        page(DynamicFragment.class).findViewById(R.id.img_send).performClick();
        assertEquals(SendDyActivity.class.getName(), started().getComponent().getClassName());
        // page 1 starts with the hot topics
        assertFalse(((DyItem) list.getAdapter().getItem(0)).getDynamicTopic().isEmpty());
        // The tv_more button on that first row opens HtActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_more).performClick();
        assertEquals(HtActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aFailedPullUpIsShownAndTheNextBringsTheMissedPage() throws Exception {
        String marked = newUser();
        Accounts.post("/Dynamic/MarkAdd", Map.of("userId", me, "markUserId", marked), null);
        // With a friends page of 20 rows, 21 moments of mine leave 离线0 for its second page; with a
        // mark page of 10 rows, 11 marked moments leave 标记0 for its second page.
        for (int i = 0; i < 11; i++) moment(marked, "标记" + i);
        for (int i = 0; i < 21; i++) moment(me, "离线" + i);
        openTab();
        ListView list = list(feed());
        Backend.await(() -> find(list, "离线11") >= 0);
        // Each list is taken offline through the URL name it loads from.
        pullUpOffline(feed(), "getAllMomentsUrl", "离线1");

        page(DynamicFragment.class).findViewById(R.id.tv_shaixuan).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rb_haoyou).performClick();
        // The friends feed is reloaded once its first page holds 20 rows.
        Backend.await(() -> list.getAdapter().getCount() == 20);
        pullUpOffline(feed(), "getMomentsUrl", "离线0");

        ((ViewPager) ((View) page(DynamicFragment.class).getParent()).findViewById(R.id.viewPager)).setCurrentItem(1);
        PullToRefreshListView marks = page(DynamicListFragment.class).findViewById(R.id.list_view);
        Backend.await(() -> list(marks).getAdapter().getCount() == 10);
        pullUpOffline(marks, "myMarkListUrl", "标记0");
    }

    @Test
    public void theTabsViewBuiltAgainHasItsTwoPages() {
        openTab();
        Fragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.lanvitix.echo.echo.fragment.DynamicFragment) tab = f;
        }
        // Detach then attach rebuilds the tab's view on the same fragment instance, and the pager
        // must come back with both pages.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(2, ((ViewPager) tab.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
