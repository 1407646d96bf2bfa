/*
 * Robolectric tests of AnswerAddActivity against the local backend. Each test signs in a fresh
 * user and opens the screen with the Id and Title of the topic that Topics.topic(2) returns.
 * Outcomes are checked through the backend's own answer list or through the latest toast. The
 * first test taps the grid's first cell, checks the picker request, returns two files and posts
 * trimmed text. The others check that blank text is refused before sending, and that an over-long
 * answer, with or without a picture, keeps the screen open and stores nothing.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Answering a topic, opened from its answers' send row. */
@RunWith(RobolectricTestRunner.class)
public class AnswerAddActivityTest {
    /**
     * Holds the files that stand in for picked images; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<AnswerAddActivity> controller;
    private AnswerAddActivity activity;
    private JSONObject topic;
    private String me;

    @Before
    public void open() throws Exception {
        Backend.server();
        me = Accounts.signIn().getString("UserId");
        topic = Topics.topic(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerAddActivity.class)
                .putExtra("id", topic.getIntValue("Id")).putExtra("content", topic.getString("Title"));
        controller = Robolectric.buildActivity(AnswerAddActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Each test gets a freshly built activity, so the old one is destroyed here.
        controller.destroy();
    }

    @Test
    public void postsTheTextWithPickedPictures() throws Exception {
        assertEquals(topic.getString("Title"), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.rcv_img);
        // Advances the looper 100 ms so the grid is laid out and position 0 has a view to tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View plus = grid.getLayoutManager().findViewByPosition(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart inside the first cell form a tap, which the grid's touch
        // handling turns into an item click.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, plus.getLeft() + 5, plus.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, plus.getLeft() + 5, plus.getTop() + 5, 0));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked to allow up to three images.
        assertEquals(3, picker.getIntExtra("max_select_count", 0));

        ArrayList<Media> picked = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = folder.newFile(name);
            Files.write(file.toPath(), name.getBytes());
            picked.add(new Media(file.getPath(), Media.TYPE_IMAGE));
        }
        // Delivers the picked list as the result of the request that started the picker.
        shadowOf(activity).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        // Returning two files raises the grid to three items.
        assertEquals(3, grid.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.et_content)).setText(" 去了海边 ");
        activity.findViewById(R.id.tv_queding).performClick();
        // Posting is asynchronous, so the looper runs until the activity finishes after a
        // successful post.
        Backend.await(activity::isFinishing);

        // Reads back through the backend, so the check covers what the server stored and not what
        // the screen shows.
        JSONObject answer = Accounts.post("/Topic/MyTopicAnswer", Map.of("userId", me), null)
                .getJSONArray("Data").getJSONObject(0).getJSONObject("TopicAnswer");
        assertEquals(topic.getIntValue("Id"), answer.getIntValue("TopicId"));
        // The text was sent with spaces around it, so an exact match shows it was trimmed.
        assertEquals("去了海边", answer.getString("AnswerContent"));
        // Files is a comma-separated list, so two entries mean both pictures were attached.
        assertEquals(2, answer.getString("Files").split(",").length);
    }

    @Test
    public void anEmptyAnswerIsRefused() {
        ((EditText) activity.findViewById(R.id.et_content)).setText("  ");
        activity.findViewById(R.id.tv_queding).performClick();
        // Whitespace-only text is refused on the device with this toast, and the screen stays
        // open.
        assertEquals("发布内容不得为空。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAnswerTheServerRefusesSaysWhyAndStays() throws Exception {
        StringBuilder text = new StringBuilder();
        // 101 copies of a 10-character sentence give 1010 characters, over the 1000 named in the
        // refusal.
        for (int i = 0; i < 101; i++) text.append("一段很长的海边游记。");
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        activity.findViewById(R.id.tv_queding).performClick();
        // Waits until the server's refusal shows as a toast; the activity must still be open.
        Backend.await(() -> "内容不能超过1000字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        File file = folder.newFile("c.png");
        Files.write(file.toPath(), "c".getBytes());
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(file.getPath(), Media.TYPE_IMAGE));
        // The second round attaches a picture by calling onActivityResult directly, so the refusal
        // is also checked on the path that uploads files.
        activity.onActivityResult(1001, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        // Clears the earlier toast so that the next wait only passes on a new one.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_queding).performClick();
        Backend.await(() -> "内容不能超过1000字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Neither attempt left an answer stored for this user.
        assertEquals(0, Accounts.post("/Topic/MyTopicAnswer", Map.of("userId", me), null).getJSONArray("Data").size());
    }
}
