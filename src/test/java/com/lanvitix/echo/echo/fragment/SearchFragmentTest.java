/*
 * Tests the Search tab of MainActivity, whose swipe cards list the people near the place in use.
 * Each test calls newPlace to move the device 0.5 degrees of longitude from the last test's place,
 * so only the people that person places relative to lon fall inside the 1 km scope set in setUp;
 * tearDown puts the static settings back. awaitNames reads the cards by laying the recycler out at
 * 480x600 and joining the names of its visible children. drag fakes swipes, and the static helpers
 * are public so that other tests can call them.
 */
package com.lanvitix.echo.echo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.activity.MyAddressActivity;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.activity.RandomActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.nordenor.swipecardrecyclerview.SwipeCardRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Search tab of MainActivity: cards of the people near the place in use. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Counts places handed out; the first newPlace gives longitude 100.5, the third 101.5.
     */
    private static final AtomicInteger spot = new AtomicInteger();
    /** Each test's own place: only its own people are within the 1 km searched. */
    public static double lon, lat = 30;
    private ActivityController<MainActivity> controller;
    private SwipeCardRecyclerView cards;
    private String me;

    @Before
    public void setUp() throws IOException {
        Backend.server();
        newPlace();
        // The search scope is set to "1" before sign-in and is set back in tearDown, because
        // BaseApplication's static fields outlive each test.
        BaseApplication.scope = "1";
        BaseApplication.autoScope = "0";
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void tearDown() {
        // Puts the static settings back to "100" and "1" for whatever runs next.
        BaseApplication.scope = "100";
        BaseApplication.autoScope = "1";
        // controller is null if open never ran or if the test has already destroyed it.
        if (controller != null) controller.destroy();
    }

    public static void newPlace() {
        // At latitude 30, 0.5 degrees of longitude is about 0.5 × 111.3 km × cos 30° ≈ 48 km, far
        // outside the 1 km scope.
        lon = 100 + spot.incrementAndGet() * 0.5;
        placeDevice(lon, lat);
    }

    /** Grants what SearchFragment asks for and gives the device a location fix. */
    public static void placeDevice(double lon, double lat) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Registers a person and places him dx degrees east of the test's place. */
    public static String person(String name, int gender, int age, double dx) throws IOException {
        // Registers a new mobile number and takes the UserId from the first entry of the JSON
        // array returned.
        String id = JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0).getString("UserId");
        Accounts.post("/User/EditUserInfo", Map.of("userId", id, "petName", name, "gender", "" + gender,
                "age", "" + age, "height", "170", "constellation", "3"), null);
        // Reporting coordinates through /Like/LoadUserList places the person; at latitude 30,
        // dx=0.001 is about 96 m, 0.005 about 482 m and 0.2 about 19 km.
        Accounts.post("/Like/LoadUserList", Map.of("userId", id, "currXAxis", "" + (lon + dx), "currYAxis", "" + lat), null);
        return id;
    }

    public static void lay(View view, int width, int height) {
        // Exact specs and a layout at the origin give the view and its children real sizes and
        // positions without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** A finger put down at x0 and moved to x1 along y. */
    public static void drag(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Three moves at even thirds; dragging from 200 to 500 passes 300, 400 and 500 at t+10,
        // t+20 and t+30, before the up at t+40.
        for (int i = 1; i <= 3; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 3, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y, 0));
    }

    public static SwipeCardRecyclerView openCards(ActivityController<MainActivity> controller) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Returns the first SearchFragment's recycler_view; the AssertionError below means no
            // such fragment was found.
            if (f instanceof SearchFragment) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError();
    }

    /** Waits until the shown cards bear the names, the top card last. */
    public static void awaitNames(SwipeCardRecyclerView cards, String expected) {
        Backend.await(() -> {
            // Lays the view out again on each poll so cards bound since the last poll have
            // children to read.
            lay(cards, 480, 600);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < cards.getChildCount(); i++) {
                View card = cards.getChildAt(i);
                if (card.getVisibility() == View.VISIBLE) names.append(((TextView) card.findViewById(R.id.tv_name)).getText()).append(' ');
            }
            // Names join in child order, so "Far Near" means Near is the top card.
            return expected.equals(names.toString().trim());
        });
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        cards = openCards(controller);
    }

    private JSONArray likers(String id) throws IOException {
        return Accounts.post("/Like/LikeMe", Map.of("userId", id), null).getJSONArray("Data");
    }

    @Test
    public void swipeRightLikesBackUndoesSwipeLeftIgnores() throws IOException {
        // Near at about 96 m and Far at about 482 m are both inside the 1 km scope.
        String near = person("Near", 1, 25, 0.001);
        person("Far", 2, 25, 0.005);
        open();
        awaitNames(cards, "Far Near");

        RecyclerView.Adapter<?> before = cards.getAdapter();
        // A drag from 200 to 500 swipes the top card right, which likes Near.
        drag(cards, 200, 500, 200);
        // one card left: the answer to the like loads the next batch
        Backend.await(() -> cards.getAdapter() != before);
        awaitNames(cards, "Far");
        // Near's likers now begin with the signed-in user.
        assertEquals(me, likers(near).getJSONObject(0).getString("UserId"));

        // img_fanhui undoes the like: Near's card returns on top and Near has no likers left.
        controller.get().findViewById(R.id.img_fanhui).performClick();
        awaitNames(cards, "Far Near");
        assertEquals(0, likers(near).size());

        RecyclerView.Adapter<?> restored = cards.getAdapter();
        // A drag from 200 to -100 swipes Near left, which ignores him.
        drag(cards, 200, -100, 200);
        Backend.await(() -> cards.getAdapter() != restored);
        awaitNames(cards, "Far");
        // Loading the user list again within scope 1 returns one entry, since Near has been
        // ignored.
        assertEquals(1, Accounts.post("/Like/LoadUserList", Map.of("userId", me, "scope", "1"), null).getJSONArray("Data").size());
    }

    @Test
    public void nothingToUndoWithoutCards() {
        open();
        Backend.await(() -> cards.getAdapter() != null);
        // The new place has nobody near it, so the adapter is empty and undo shows the nihaimeiyou
        // toast.
        assertEquals(0, cards.getAdapter().getItemCount());
        controller.get().findViewById(R.id.img_fanhui).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nihaimeiyou), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureOpensThePersonWhoseVerdictTakesTheCard() throws IOException {
        String near = person("Near", 1, 25, 0.001);
        person("Far", 2, 25, 0.005);
        open();
        awaitNames(cards, "Far Near");
        MainActivity main = controller.get();

        // Child 1 is the top card, Near, since the top card is the last child.
        cards.getChildAt(1).findViewById(R.id.image_view).performClick();
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(near, person.getStringExtra("userid"));
        // Returning RESULT_OK with type 1 from the person's screen decides that card, which leaves
        // one item in the adapter.
        shadowOf(main).receiveResult(person, Activity.RESULT_OK, new Intent().putExtra("type", 1));
        assertEquals(1, cards.getAdapter().getItemCount());

        // img_suiliao opens RandomActivity.
        main.findViewById(R.id.img_suiliao).performClick();
        assertEquals(RandomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedPlaceInUseIsSearchedFromInsteadOfTheFix() throws IOException {
        // Saves a place 0.2 degrees east of the fix, about 19 km away, and makes it the default.
        String office = Accounts.post("/User/AddCoordinate", Map.of("userId", me, "siteName", "Office",
                "xAxis", "" + (lon + 0.2), "yAxis", "" + lat), null).getJSONArray("Data").getJSONObject(0).getString("Id");
        Accounts.post("/User/SetDefaultCoordinate", Map.of("userId", me, "cId", office), null);
        person("AtOffice", 1, 25, 0.2);
        // AtFix is about 96 m from the fix but about 19 km from the office, so only AtOffice is
        // within scope of the saved place.
        person("AtFix", 2, 25, 0.001);
        // the saved places screen has seen that there are saved places
        ActivityController<MyAddressActivity> places = Robolectric.buildActivity(MyAddressActivity.class).setup();
        // Waits until the saved places screen lists two rows, then destroys that screen.
        Backend.await(() -> ((ListView) places.get().findViewById(R.id.listView)).getCount() == 2);
        places.destroy();
        open();
        awaitNames(cards, "AtOffice");
        // The name of the place in use is kept in BaseApplication.siteName.
        assertEquals("Office", BaseApplication.siteName);
    }

    @Test
    public void failedFixLoadsNoCardsAndSaysSo() {
        // Denying fine location makes the fix fail.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Sets a known longitude so that the final check can show a failed fix leaves it
        // unchanged.
        BaseApplication.longitude = lon;
        open();
        Backend.await(() -> RuntimeEnvironment.getApplication().getString(R.string.ts_dingweishibai).equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the HTTP client's dispatcher to have no running calls, then runs queued
        // main-looper work, so no late reply can bind an adapter after the checks.
        Backend.await(() -> HttpUtils.getInstance().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        assertNull(cards.getAdapter());
        assertEquals(lon, BaseApplication.longitude, 0);
    }

    @Test
    public void leavingBeforeThePlacesArriveIsQuiet() throws IOException {
        // Adds a saved place without making it the default.
        Accounts.post("/User/AddCoordinate", Map.of("userId", me, "siteName", "Office", "xAxis", "" + lon, "yAxis", "" + lat), null);
        open();
        // the saved places (none in use) are asked for again, and the screen is gone before they come
        EventBus.getDefault().post(new MessageEvent("Login"));
        // The screen is destroyed right after the "Login" event; nulling controller keeps tearDown
        // from destroying it a second time.
        controller.destroy();
        controller = null;
        // The test passes if the replies that arrive after the screen is gone throw nothing while
        // running on the main looper.
        Backend.await(() -> HttpUtils.getInstance().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** A card resting off the list's corner, touched first on its picture, then while it springs back. */
    @Test
    public void cardMovesWithTheFingerFromWhereItIs() throws IOException {
        person("Near", 1, 25, 0.001);
        open();
        awaitNames(cards, "Near");
        // A second recycler shares the real cards' adapter but has 40 px padding, so its first
        // card rests at x=40 rather than at 0.
        SwipeCardRecyclerView list = new SwipeCardRecyclerView(controller.get());
        list.setPadding(40, 40, 40, 40);
        list.setLayoutManager(new LinearLayoutManager(controller.get()));
        list.setAdapter(cards.getAdapter());
        controller.get().addContentView(list, new ViewGroup.LayoutParams(480, 600));
        lay(list, 480, 600);
        View card = list.getChildAt(0);
        assertEquals(40, card.getX(), 0);
        // frames come only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        long t = SystemClock.uptimeMillis();
        // on the picture, which takes the down
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 230, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240, 200, 0));
        assertEquals(80, card.getX(), 0.5);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 240, 200, 0));
        // Four 16 ms frames after the up let the card spring only part of the way back, leaving it
        // between 40 and 80.
        for (int i = 0; i < 4; i++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        float x = card.getX();
        assertTrue(x > 40 && x < 80);
        // on the card's edge, which no child takes
        float y = card.getY() + card.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_MOVE, 210, y, 0));
        // A 10 px move must move the card from where it is, not from its resting x of 40.
        assertEquals(x + 10, card.getX(), 0.5);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 210, y, 0));
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        // A CAMERA result of PERMISSION_DENIED for request code 10000 must finish MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        open();
        controller.get().onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(controller.get().isFinishing());
    }
}
