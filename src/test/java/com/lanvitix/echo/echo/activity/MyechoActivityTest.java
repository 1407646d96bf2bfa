/*
 * Tests MyechoActivity under Robolectric against the local Backend. Each test signs in, seeds
 * invitations over HTTP and then calls open(). It reads the two pager fragments' lists through
 * list() and title(). The rows load asynchronously, so Backend.await polls the adapters until the
 * expected counts appear. close() destroys the controller that open() creates, so every test must
 * open the activity before it ends. The delete test also subscribes a Messages instance to the
 * default EventBus to see what the activity posts.
 */
package com.lanvitix.echo.echo.activity;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.morning.MyEchoFragment;
import com.netease.nim.avchatkit.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.lanvitix.echo.echo.activity.EchoDetailActivityTest.newUser;
import static com.lanvitix.echo.echo.activity.EchoDetailActivityTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** "My echoes": the invitations I applied to and those I published, with the delete on long press. */
@RunWith(RobolectricTestRunner.class)
public class MyechoActivityTest {
    /**
     * User id of the signed-in account, taken from the sign-in response; it is the publisher or
     * applicant when seeding.
     */
    private String me;
    /**
     * Assigned only in open(); close() calls destroy on it unconditionally.
     */
    private ActivityController<MyechoActivity> controller;
    private MyechoActivity activity;

    /** Collects the EventBus messages. */
    public static class Messages {
        /**
         * Messages in arrival order; the delete test compares this to a one-element list, so any
         * extra or missing post fails it.
         */
        final List<String> got = new ArrayList<>();

        /**
         * EventBus finds this handler by the annotation once the instance is registered, and calls
         * it for every posted MessageEvent.
         */
        @Subscribe
        public void on(MessageEvent event) {
            got.add(event.getMessage());
        }
    }

    @Before
    public void signIn() throws Exception {
        // Runs before the sign-in, as in the other tests' setup; the UserId from the sign-in
        // answer is kept for seeding.
        Backend.server();
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void close() {
        controller.destroy();
    }

    private void open() {
        // setup() drives the activity through create, start and resume, so the pager's fragments
        // exist and have begun their first loads when this returns.
        controller = Robolectric.buildActivity(MyechoActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Picks a fragment by type: true returns the MyEchoFragment's list, and false returns the
     * first fragment of any other type. It unwraps the inner ListView from the
     * PullToRefreshListView and throws AssertionError when no fragment matches.
     */
    private ListView list(boolean published) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if ((f instanceof MyEchoFragment) == published) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.list_view)).getRefreshableView();
            }
        }
        throw new AssertionError();
    }

    private static String title(ListView list, int i) {
        // Builds a fresh row with getView(i, null, list) instead of reading a laid-out child, so
        // rows off screen can be read too, such as index 10 in the pull-up test.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void showsWhatIAppliedToAndWhatIPublishedWithItsNewApplicants() throws Exception {
        int theirs = publish(newUser().getString("UserId"), "爬山", 5, "2030-06-01 08:00");
        Accounts.post("/Invite/Appointment", Map.of("userId", me, "meetId", theirs + ""), null);
        int mine = publish(me, "唱歌", 4, "2030-06-02 20:00");
        Accounts.post("/Invite/Appointment", Map.of("userId", newUser().getString("UserId"), "meetId", mine + ""), null);
        open();
        // The pager opens on index 1, whose tab carries R.string.wofabude.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(activity.getString(R.string.woshenqingde), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.wofabude), tabs.getTabAt(1).getText().toString());

        final ListView published = list(true), applied = list(false);
        // Both lists load independently, so the test waits until each shows exactly its one
        // invitation.
        Backend.await(() -> published.getAdapter().getCount() == 1 && applied.getAdapter().getCount() == 1);
        assertEquals("唱歌", title(published, 0));
        // img_read is visible on my published row because of the applicant seeded above.
        assertEquals(View.VISIBLE, published.getAdapter().getView(0, null, published).findViewById(R.id.img_read).getVisibility());
        assertEquals("爬山", title(applied, 0));

        activity.findViewById(R.id.img_send).performClick();
        assertEquals(SendEchoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolls the list to its end and pulls it up. */
    private static void pullUp(ListView list) {
        // Selects the last row and idles the looper so the selection is applied before scrolling.
        // It then passes -300 to Backend.pull on the PullToRefreshListView, the list's
        // grandparent.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        list.scrollListBy(1000);
        Backend.pull((View) list.getParent().getParent(), -300);
    }

    @Test
    public void aFailedPullUpShowsTheFailureAndItsPageComesNext() throws Exception {
        // i runs from 0 to 10, so 11 invitations are published. The first page shows 10 of them,
        // and the eleventh arrives only by pulling up.
        for (int i = 0; i <= 10; i++) publish(me, "唱歌" + i, 4, "2030-06-02 20:00");
        open();
        final ListView published = list(true);
        Backend.await(() -> published.getAdapter().getCount() == 10);
        // Kept so the test can wait for the refresh indicator to end after the failed pull.
        final PullToRefreshListView view = (PullToRefreshListView) published.getParent().getParent();

        // Only myMeetingUrl is sent to NO_NETWORK, so the first page already loaded stays on
        // screen.
        Backend.point(Backend.NO_NETWORK, "myMeetingUrl");
        pullUp(published);
        // The toast is checked only after the refresh has stopped, so it belongs to the failed
        // request.
        Backend.await(() -> !view.isRefreshing());
        assertEquals(activity.getString(R.string.wangluoshibai), ShadowToast.getTextOfLatestToast());
        // After restoring, the page that failed must be requested again. The count goes from 10 to
        // 11, and the one published first, number 0, lands at index 10.
        Backend.restore();
        pullUp(published);
        Backend.await(() -> published.getAdapter().getCount() == 11);
        assertEquals("唱歌0", title(published, 10));
    }

    @Test
    public void longPressDeletesOnlyWithTheRightPassword() throws Exception {
        // One invitation, so the list has exactly one row to delete.
        publish(me, "唱歌", 4, "2030-06-02 20:00");
        Messages messages = new Messages();
        // Registered before open() so posts made during the test are caught. The finally block
        // unregisters it, even after a failure, so it does not stay on the shared default bus.
        EventBus.getDefault().register(messages);
        try {
            open();
            final ListView published = list(true);
            Backend.await(() -> published.getAdapter().getCount() == 1);

            // The delete is checked against this password, so a wrong value must leave the row in
            // place.
            BaseApplication.password = "wrong";
            // getChildAt needs a laid-out row, unlike title(), because real touch events are sent
            // to it.
            View row = published.getChildAt(0);
            long t = SystemClock.uptimeMillis();
            // A down at (5, 5), then 2 s of looper time so the long-press timeout fires, then an
            // up at t + 2000. This is the full touch path into a long press.
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
            ShadowLooper.idleMainLooper();
            // Nothing was started, so the gesture counted as a long press, not as a click on the
            // row.
            assertNull(shadowOf(activity).getNextStartedActivity());
            ((View) ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).getParent()).performClick();
            // Waits for this exact server-side text in the toast, since the check runs
            // asynchronously.
            Backend.await(() -> "密码验证失败".equals(ShadowToast.getTextOfLatestToast()));
            // The row survives the rejected password.
            assertEquals(1, published.getAdapter().getCount());

            // With the right password, the long press is triggered directly on a row built by the
            // adapter, which relies on that row carrying the long-click handling.
            BaseApplication.password = Accounts.PASSWORD;
            published.getAdapter().getView(0, null, published).performLongClick();
            ((View) ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).getParent()).performClick();
            // The row disappears once the server confirms the delete.
            Backend.await(() -> published.getAdapter().getCount() == 0);
            // Exactly one "delecho" message is posted for the one delete.
            assertEquals(List.of("delecho"), messages.got);
            // The server's own list for me is empty too, so the delete was not only local.
            assertEquals(0, Accounts.post("/Invite/MyMetting", Map.of("userId", me), null).getJSONArray("Data").size());
        } finally {
            EventBus.getDefault().unregister(messages);
        }
    }
}
