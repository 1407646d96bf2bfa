/*
 * Tests the Mine tab of MainActivity and the chain of screens for editing the basic profile: tab,
 * EditorActivity, EditUserActivity and the SelectionContackActivity pickers. Every activity built
 * here goes into controllers, so close can destroy them all. next peeks at the intent a screen
 * started and builds that activity from it, leaving the intent queued; back later pops the same
 * intent and delivers the built screen's result code and intent to its opener. Server state is
 * checked directly through Accounts.post so the test does not rely only on what the screens
 * display.
 */
package com.lanvitix.echo.echo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.EditUserActivity;
import com.lanvitix.echo.echo.activity.EditorActivity;
import com.lanvitix.echo.echo.activity.LikeMeActivity;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.activity.MyDyPraiseActivity;
import com.lanvitix.echo.echo.activity.MyDynamicActivity;
import com.lanvitix.echo.echo.activity.NetImageTouchActivity;
import com.lanvitix.echo.echo.activity.SelectionContackActivity;
import com.lanvitix.echo.echo.activity.SettingActivity;
import com.lanvitix.echo.echo.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab of MainActivity, and editing the basic details from it. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Gathers the main activity and each screen that next builds.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The main activity's controller; its pause and resume are used to refresh the tab.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View mine;
    private String myId;

    @Before
    public void openMineTab() throws Exception {
        Backend.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each test runs as a newly signed-in account; its id is used in the server calls below.
        myId = Accounts.signIn().getString("UserId");
    }

    @After
    public void close() {
        for (ActivityController<?> c : controllers) c.destroy();
    }

    private void showTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        main = controller.get();
        // Switches to the Mine tab, then runs 100 ms of main-looper work so the fragment's view
        // exists before it is searched for.
        main.findViewById(R.id.rb_mine).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // mine stays null if no MineFragment is found, and later lookups then throw.
            if (f instanceof MineFragment) mine = f.getView();
        }
    }

    private Intent click(int id) {
        // Clicks a view on the tab and pops the intent it started, so each call sees only its own
        // start.
        mine.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the screen that an activity opened last. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // Peeks rather than pops so the request stays queued for back to take.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds and sets up the screen from that exact intent, so its extras reach it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Hands the result of a screen back to the activity that opened it. */
    private void back(Activity from, Activity screen) {
        // Pops the request that next peeked; this works only if from started nothing else in
        // between.
        Intent request = shadowOf(from).getNextStartedActivity();
        // Delivers the screen's result code and data to from's onActivityResult as if the screen
        // had returned.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Clicks a view that opens a wheel picker and takes its first entry. */
    private void pick(Activity from, int id) {
        from.findViewById(id).performClick();
        Activity picker = next(from, SelectionContackActivity.class);
        // tv_finish closes the picker with its current wheel entry, which is the first one because
        // the wheel is never moved.
        picker.findViewById(R.id.tv_finish).performClick();
        back(from, picker);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        showTab();
        assertEquals(SettingActivity.class.getName(), click(R.id.img_setting).getComponent().getClassName());
        assertEquals(LikeMeActivity.class.getName(), click(R.id.tv_likeme).getComponent().getClassName());
        assertEquals(MyDynamicActivity.class.getName(), click(R.id.tv_dongtai).getComponent().getClassName());
        assertEquals(MyDyPraiseActivity.class.getName(), click(R.id.tv_zanguo).getComponent().getClassName());
        assertEquals(EditorActivity.class.getName(), click(R.id.tv_bianji).getComponent().getClassName());
        Intent photo = click(R.id.img_photo);
        assertEquals(NetImageTouchActivity.class.getName(), photo.getComponent().getClassName());
        // The photo viewer receives a single path, BaseApplication.headImg, in "pic_paths".
        assertEquals(Collections.singletonList(BaseApplication.headImg), photo.getStringArrayListExtra("pic_paths"));
    }

    @Test
    public void basicDetailsEditedFromTheTabShowInTheEditorAndTheTab() throws Exception {
        showTab();
        mine.findViewById(R.id.tv_bianji).performClick();
        EditorActivity editor = next(main, EditorActivity.class);
        // Waits until tv_sex has text, which shows the editor has loaded the profile.
        Backend.await(() -> text(editor, R.id.tv_sex).length() > 0);

        editor.findViewById(R.id.tv_bianji).performClick();
        EditUserActivity edit = next(editor, EditUserActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Tom");
        // rb_nan is saved as Gender 1, which the server check at the end confirms.
        edit.findViewById(R.id.rb_nan).performClick();
        ((EditText) edit.findViewById(R.id.et_shengao)).setText("180");
        // The first age entry shows as "18" in the editor, and the first constellation entry is
        // stored as Constellation 1.
        pick(edit, R.id.rl_age);
        pick(edit, R.id.rl_xingzuo);
        assertEquals("白羊座", text(edit, R.id.tv_xingzuo));
        edit.findViewById(R.id.tv_baocun).performClick();
        // Saving finishes EditUserActivity once the save completes, so the test waits for that
        // before handing the result back.
        Backend.await(edit::isFinishing);
        // The editor gets EditUserActivity's result and must show each edited field.
        back(editor, edit);

        assertEquals("Tom", text(editor, R.id.tv_name));
        assertEquals("\u2642", text(editor, R.id.tv_sex));
        assertEquals("18", text(editor, R.id.tv_age));
        assertEquals("180", text(editor, R.id.tv_shengao));
        assertEquals("白羊座", text(editor, R.id.tv_xingzuo));
        // The name on the tab, which stays in the paused main activity, must also show the new
        // value.
        assertEquals("Tom", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        // Reads the profile back from /User/GetUserInfo to check what the server stored, not only
        // what the screens show.
        JSONObject saved = Accounts.post("/User/GetUserInfo", Map.of("userId", myId), null).getJSONArray("Data").getJSONObject(0);
        assertEquals("Tom", saved.getString("PetName"));
        assertEquals(1, saved.getIntValue("Gender"));
        assertEquals(1, saved.getIntValue("Constellation"));
    }

    @Test
    public void dotsShowWhenOthersCommentOnMyMomentOrLikeMeAndGoWhenSeen() throws Exception {
        // Posts a moment as the signed-in user and keeps its Id from the response.
        String moment = Accounts.post("/Dynamic/DynamicsAdd", Map.of("userId", myId, "description", "早安"), null)
                .getJSONArray("Data").getJSONObject(0).getJSONObject("Dynamic").getString("Id");
        String other = JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0).getString("UserId");
        // A comment from another user is what makes img_read appear; img_like stays GONE while
        // nobody follows.
        Accounts.post("/Dynamic/CommentAdd", Map.of("userId", other, "dId", moment, "commentContent", "好"), null);
        showTab();
        Backend.await(() -> mine.findViewById(R.id.img_read).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.img_like).getVisibility());

        // The other user follows the signed-in user; pause and resume make the tab reload, and
        // img_like then appears.
        Accounts.post("/Like/AddFollow", Map.of("userId", other, "follower", myId), null);
        controller.pause().resume();
        Backend.await(() -> mine.findViewById(R.id.img_like).getVisibility() == View.VISIBLE);

        // seeing who likes me clears the like dot when the tab comes back
        mine.findViewById(R.id.tv_likeme).performClick();
        ListView likeMe = next(main, LikeMeActivity.class).findViewById(R.id.list_view);
        // The list holds exactly the one follower.
        Backend.await(() -> likeMe.getCount() == 1);
        controller.pause().resume();
        // After the like screen has been seen, resuming hides img_like while img_read stays
        // visible.
        Backend.await(() -> mine.findViewById(R.id.img_like).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_read).getVisibility());
    }
}
