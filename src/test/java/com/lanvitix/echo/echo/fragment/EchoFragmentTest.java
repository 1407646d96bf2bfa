/*
 * Drives the Echo tab of MainActivity under Robolectric against the backend that Backend.server()
 * starts, with a GPS fix faked before each test. Each test publishes invitations whose titles
 * begin with the signed-in user's id, so firstIs and item can pick this test's rows out of the
 * list adapter. openEchoTab builds the activity and fills echo and list, which every other helper
 * reads. pull then fakes touch gestures on the PullToRefreshListView to page or refresh. Server
 * results arrive asynchronously, so each check polls through Backend.await.
 */
package com.lanvitix.echo.echo.fragment;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.EchoDetailActivity;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.activity.MyechoActivity;
import com.lanvitix.echo.echo.activity.SendEchoActivity;
import com.lanvitix.echo.echo.bean.EchoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.lanvitix.echo.echo.activity.EchoDetailActivityTest.newUser;
import static com.lanvitix.echo.echo.activity.EchoDetailActivityTest.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Echo tab of MainActivity: the invitations list, its pages, the filter, publish, my echoes and the unread dot. */
@RunWith(RobolectricTestRunner.class)
public class EchoFragmentTest {
    /**
     * Id of the account signed in for this test, which the unread-dot test publishes under.
     */
    private String me;
    /**
     * Title prefix for this test's invitations; for an id u, the first test's titles run from u-0
     * to u-10.
     */
    private String tag;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View echo;
    private ListView list;

    /** Signs in on a device whose location is longitude 116.41, latitude 39.90. */
    @Before
    public void signIn() throws Exception {
        Backend.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.41);
        fix.setLatitude(39.90);
        fix.setTime(System.currentTimeMillis());
        // From here on, the LocationManager shadow returns this fix as the last known GPS
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        me = Accounts.signIn().getString("UserId");
        // The prefix is set after sign-in because it is built from the new id.
        tag = me + "-";
    }

    @After
    public void close() {
        // Destroys the single activity that openEchoTab built.
        controller.destroy();
    }

    private void openEchoTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Switches MainActivity to the Echo tab by clicking its radio button.
        activity.findViewById(R.id.rb_echo).performClick();
        // Runs 100 ms of main-looper work so the tab's fragment transaction completes and its view
        // exists before the search below.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Keeps the view of the EchoFragment found here; if there is none, echo stays null and the
        // next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EchoFragment) echo = f.getView();
        }
        // The inner ListView's adapter is what item and firstIs read.
        list = ((PullToRefreshListView) echo.findViewById(R.id.list_view)).getRefreshableView();
    }

    private EchoBean item(int i) {
        return (EchoBean) list.getAdapter().getItem(i);
    }

    private boolean firstIs(String title) {
        // Checking the count first makes an empty list answer false instead of failing on item(0),
        // so an await keeps polling.
        return list.getAdapter().getCount() > 0 && item(0).getMeeting().getTitle().equals(title);
    }

    /** Pulls the list down at its top (dy > 0) or up at its bottom (dy < 0), once settled. */
    private void pull(float dy) {
        // Waits for the backend to settle before the gesture is faked.
        Backend.settle();
        // Selects the last row for a pull up or the first row for a pull down, so the list sits at
        // the edge that the gesture pulls from.
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        ShadowLooper.idleMainLooper();
        // For a pull up, scrolls 1000 px further so the last row is fully at the bottom.
        if (dy < 0) list.scrollListBy(1000);
        PullToRefreshListView view = echo.findViewById(R.id.list_view);
        // The gesture is only a down at y=300 and an up at 300+dy; with dy=-300 the finger lifts
        // at y=0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
    }

    private static String day(int fromToday) {
        // Uses the default time zone and locale, so day(1) is tomorrow's date on the test machine,
        // for example in the form 2000-01-02.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Test
    public void listShowsNewestFirstWithDistancePagesOnPullAndOpensTheDetail() throws Exception {
        String owner = newUser().getString("UserId");
        // Publishes 11 invitations of type 1, since i runs from 0 to 10 inclusive, all for
        // tomorrow at noon; tag+10 is published last.
        for (int i = 0; i <= 10; i++) publish(owner, tag + i, 1, day(1) + " 12:00");
        openEchoTab();
        // The first page holds 10 of the 11, newest first, and the first row's tv_juli shows its
        // distance from the faked fix as 0.9km.
        Backend.await(() -> firstIs(tag + 10) && list.getAdapter().getCount() == 10
                && "0.9km".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_juli)).getText().toString()));

        // Pulling up at the bottom loads the next page, which holds the one oldest invitation, so
        // item(10) is tag+0.
        pull(-300);
        Backend.await(() -> list.getAdapter().getCount() > 10);
        assertEquals(tag + 0, item(10).getMeeting().getTitle());
        // Lets a second of main-looper time pass between gestures.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Pulling down at the top reloads only the first page, so the count drops back from 11 to
        // 10.
        pull(300);
        Backend.await(() -> list.getAdapter().getCount() == 10);

        // Clicks a fresh view built for row 0; the started intent must carry that row's meeting id
        // as the int extra "id".
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EchoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(item(0).getMeeting().getId(), detail.getIntExtra("id", 0));
    }

    @Test
    public void aFailedPullUpClosesShowsTheFailureAndItsPageComesNext() throws Exception {
        String owner = newUser().getString("UserId");
        for (int i = 0; i <= 10; i++) publish(owner, tag + i, 1, day(1) + " 12:00");
        openEchoTab();
        Backend.await(() -> firstIs(tag + 10) && list.getAdapter().getCount() == 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        PullToRefreshListView view = echo.findViewById(R.id.list_view);
        // Points "meetingListUrl" at Backend.NO_NETWORK, so the next pull's request fails.
        Backend.point(Backend.NO_NETWORK, "meetingListUrl");
        pull(-300);
        // The failed page must end the refresh state and show the wangluoshibai toast.
        Backend.await(() -> !view.isRefreshing());
        assertEquals(activity.getString(R.string.wangluoshibai), ShadowToast.getTextOfLatestToast());
        // After the network comes back, the same pull must fetch the page that failed, so row 10
        // is still tag+0.
        Backend.restore();
        pull(-300);
        Backend.await(() -> list.getAdapter().getCount() > 10);
        assertEquals(tag + 0, item(10).getMeeting().getTitle());
    }

    @Test
    public void aReturnOrAFilterAfterAPullUpShowsTheFirstPageOnly() throws Exception {
        String owner = newUser().getString("UserId");
        for (int i = 0; i <= 10; i++) publish(owner, tag + i, 1, day(1) + " 12:00");
        openEchoTab();
        Backend.await(() -> firstIs(tag + 10) && list.getAdapter().getCount() == 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pull(-300);
        Backend.await(() -> list.getAdapter().getCount() > 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Pausing and resuming after a pull up must reload only the first page, dropping the 11th
        // row.
        controller.pause().resume();
        Backend.await(() -> firstIs(tag + 10) && list.getAdapter().getCount() == 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pull(-300);
        Backend.await(() -> list.getAdapter().getCount() > 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Picks the first entry of the theme grid in the filter dialog and confirms it; this too
        // must bring back a first page of exactly 10.
        echo.findViewById(R.id.tv_shaixuan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.myGridView)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.tv_queding).performClick();
        Backend.await(() -> firstIs(tag + 10) && list.getAdapter().getCount() == 10);
    }

    @Test
    public void filterFindsAThemeOnTheSeventhDayAndAllClearsIt() throws Exception {
        String owner = newUser().getString("UserId");
        // Three invitations split the filter: sport5 has type 5 but falls on day 5, dinner falls
        // on day 6 but has type 1, and only sport has both.
        publish(owner, tag + "sport5", 5, day(5) + " 20:00");
        publish(owner, tag + "sport", 5, day(6) + " 20:00");
        publish(owner, tag + "dinner", 1, day(6) + " 20:00");
        openEchoTab();
        // dinner was published last, so it heads the unfiltered list.
        Backend.await(() -> firstIs(tag + "dinner"));

        echo.findViewById(R.id.tv_shaixuan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.myGridView)).performItemClick(null, 4, 0);
        ((GridView) dialog.findViewById(R.id.gv_day)).performItemClick(null, 6, 0);
        // Confirms theme position 4 and day position 6; the loop below checks that every row left
        // has type 5 and the date day(6).
        dialog.findViewById(R.id.tv_queding).performClick();
        Backend.await(() -> firstIs(tag + "sport"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(5, item(i).getMeeting().getMeetingType());
            assertEquals(day(6), format.format(item(i).getMeeting().getMeetingTime()));
        }

        echo.findViewById(R.id.tv_shaixuan).performClick();
        // tv_all in the filter dialog clears the filter, so dinner heads the list again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_all).performClick();
        Backend.await(() -> firstIs(tag + "dinner"));
    }

    @Test
    public void showsTheUnreadDotForNewApplicantsAndOpensPublishAndMyEchoes() throws Exception {
        // Publishes an invitation owned by the signed-in user, and another new user then applies
        // to it through /Invite/Appointment.
        int id = publish(me, tag + "mine", 2, day(2) + " 10:00");
        Accounts.post("/Invite/Appointment", Map.of("userId", newUser().getString("UserId"), "meetId", id + ""), null);
        openEchoTab();
        // That pending applicant is what makes the img_read dot appear.
        Backend.await(() -> echo.findViewById(R.id.img_read).getVisibility() == View.VISIBLE);

        // img_send opens SendEchoActivity and tv_myecho opens MyechoActivity; each started intent
        // is taken off the queue as it is checked.
        echo.findViewById(R.id.img_send).performClick();
        assertEquals(SendEchoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        echo.findViewById(R.id.tv_myecho).performClick();
        assertEquals(MyechoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
