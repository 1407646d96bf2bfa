/*
 * Checks the chat tab of MainActivity against the test server. The @Before hook signs a user in,
 * builds MainActivity, switches to the chat tab and keeps the ChatFragment's view in chat, and
 * @After destroys the controller. makeFriend seeds a second user through the API, and showFriends
 * selects the second tab and returns the friends list, whose rows the tests wait for, click and
 * long-press.
 */
package com.lanvitix.echo.echo.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.adapter.TabFragmentAdapter;
import com.lanvitix.echo.echo.views.NoScrollViewPager;
import com.netease.nim.uikit.api.P2PSessionActivity;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;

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

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab of MainActivity: the messages page and the friends page against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JSONObject me;
    private JSONObject friend;
    /**
     * The ChatFragment's root view; left null if no ChatFragment is attached, so every test would
     * fail at its first lookup.
     */
    private View chat;

    @Before
    public void openChatTab() throws Exception {
        Backend.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        me = Accounts.signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.rb_chat).performClick();
        // Runs the looper so the chat tab's fragment is created and attached before the loop looks
        // for it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) chat = f.getView();
        }
    }

    @After
    public void close() {
        controller.destroy();
    }

    /** A second user who likes me and whom I like back, with a nickname. */
    private void makeFriend() throws Exception {
        // register answers with a JSON array; its first object holds the UserId and IMAccid used
        // below.
        friend = JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0);
        String id = friend.getString("UserId");
        Accounts.post("/User/EditUserInfo", Map.of("userId", id, "petName", "Lily", "gender", "2", "age", "25", "height", "165"), null);
        // Follows in both directions make the mutual like that the friends page lists.
        Accounts.post("/Like/AddFollow", Map.of("userId", id, "follower", me.getString("UserId")), null);
        Accounts.post("/Like/AddFollow", Map.of("userId", me.getString("UserId"), "follower", id), null);
    }

    private ListView showFriends() {
        ((TabLayout) chat.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Runs the looper so the friends page shows and starts loading.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return chat.findViewById(R.id.list_view);
    }

    @Test
    public void chatTabHoldsMessagesAndFriendsPagesThatDoNotSwipe() {
        TabLayout tabs = chat.findViewById(R.id.tablayout);
        NoScrollViewPager pager = chat.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.xiaoxi), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.haoyou), tabs.getTabAt(1).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((TabFragmentAdapter) pager.getAdapter()).getItem(0) instanceof RecentContactsFragment);
        // NoScrollViewPager refuses the touch, so the pages cannot be swiped.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void chatTabBuiltAgainOnTheSameFragmentKeepsItsTwoPages() {
        Fragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) fragment = f;
        }
        // Detach and attach rebuild the fragment's view on the same instance; the counts of 2 show
        // the tabs and pages were neither lost nor added twice.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TabLayout tabs = fragment.getView().findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, ((NoScrollViewPager) fragment.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.haoyou), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void friendsPageListsMutualLikesOpensTheirSessionAndReloadsEmpty() throws Exception {
        makeFriend();
        final ListView list = showFriends();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lily", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // Clicking the row opens a P2P session on the friend's chat account.
        list.performItemClick(row, 0, 0);
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(P2PSessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(friend.getString("IMAccid"), session.getStringExtra(P2PSessionActivity.EXTRA_ACCOUNT));

        // the friend removes me; coming back to the page reloads it, and the empty list shows its hint
        Accounts.post("/Friend/FriendDel", Map.of("userId", friend.getString("UserId"), "friendId", me.getString("UserId")), null);
        ((TabLayout) chat.findViewById(R.id.tablayout)).getTabAt(0).select();
        showFriends();
        // Both the count of 0 and the tv_no_data hint come from the reload after FriendDel.
        Backend.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void longPressAndConfirmRemovesTheFriendOnBothSides() throws Exception {
        makeFriend();
        final ListView list = showFriends();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // Calls the long-click listener directly with a row view from the adapter; the confirm
        // dialog it shows deletes on its positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.await(() -> list.getAdapter().getCount() == 0);
        // The friend's own list on the server is empty too, so the delete covered both sides.
        assertEquals(0, Accounts.post("/Friend/GetList", Map.of("userId", friend.getString("UserId")), null).getJSONArray("Data").size());
    }
}
