/*
 * Tests posting a moment through SendDyActivity against the test backend, each test with a
 * signed-in user, storage permission and a freshly built activity. The pick helper taps the grid's
 * last tile, which is the "+" tile, and answers the picker with files from a temporary folder.
 * Each file is named by its index plus an extension, and its content is that same name, so a
 * fetched upload can be matched by its body. The postAndGetIt helper enters text and confirms,
 * waits for the screen to finish, then reads the first moment of the user's list back from the
 * server.
 */
package com.lanvitix.echo.echo.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Canvas;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Posting a moment: text, pictures (reordered and deleted by dragging) or one video. */
@RunWith(RobolectricTestRunner.class)
public class SendDyActivityTest {
    /**
     * Holds the files handed back as picked media; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<SendDyActivity> controller;
    private SendDyActivity send;
    /**
     * The signed-in user's id, used to list that user's moments back from the server.
     */
    private String me;

    @Before
    public void open() throws Exception {
        Backend.server();
        me = Accounts.signIn().getString("UserId");
        // Permission is granted before the activity is built, so it is already in place when the
        // activity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(SendDyActivity.class, new Intent()).setup();
        send = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private RecyclerView grid() {
        return send.findViewById(R.id.rcv_img);
    }

    /**
     * All events of one gesture share the down time passed in, while each event's own time is
     * taken as now.
     */
    private void touch(int action, long down, float x, float y) {
        grid().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Taps "+" and picks these files from the picker. */
    private void pick(int... types) throws Exception {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // not a double tap
        // The last adapter position is the "+" tile, whatever number of pictures are already
        // shown.
        View plus = grid().getLayoutManager().findViewByPosition(grid().getAdapter().getItemCount() - 1);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, plus.getLeft() + 5, plus.getTop() + 5);
        touch(MotionEvent.ACTION_UP, down, plus.getLeft() + 5, plus.getTop() + 5);
        Intent picker = shadowOf(send).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Media> picked = new ArrayList<>();
        for (int type : types) {
            // Names follow the order of the arguments; for example IMAGE, IMAGE, IMAGE gives
            // 0.png, 1.png and 2.png, each file holding its own name as bytes.
            File file = folder.newFile(picked.size() + (type == Media.TYPE_VIDEO ? ".mp4" : ".png"));
            Files.write(file.toPath(), file.getName().getBytes());
            picked.add(new Media(file.getPath(), type));
        }
        // The chosen media go back to the screen as a parcelable list under "select_result".
        shadowOf(send).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
    }

    private JSONObject postAndGetIt() throws Exception {
        ((EditText) send.findViewById(R.id.et_content)).setText("今天");
        send.findViewById(R.id.tv_queding).performClick();
        Backend.await(send::isFinishing);
        // The post just made is expected at index 0 of the returned Data array.
        return Accounts.post("/Dynamic/GetMyMoments", Map.of("userId", me), null)
                .getJSONArray("Data").getJSONObject(0).getJSONObject("Dynamic");
    }

    private static String fetch(String path) throws Exception {
        // The uploaded files hold their own names, so the returned body tells which picked file is
        // stored at a path.
        return new OkHttpClient().newCall(new Request.Builder().url(Backend.server().baseUrl() + path).build())
                .execute().body().string();
    }

    @Test
    public void anEmptyPostIsRefused() throws Exception {
        // Neither text nor media is given.
        send.findViewById(R.id.tv_queding).performClick();
        assertEquals("发布内容不得为空。", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // The refusal must leave nothing on the server for this user.
        assertEquals(0, Accounts.post("/Dynamic/GetMyMoments", Map.of("userId", me), null).getJSONArray("Data").size());
    }

    @Test
    public void aRefusedTextPostKeepsTheScreenAndItsText() throws Exception {
        // Builds 1001 copies of one character, one over the 1000-character limit named in the
        // expected toast.
        String text = new String(new char[1001]).replace('\0', '长');
        ((EditText) send.findViewById(R.id.et_content)).setText(text);
        send.findViewById(R.id.tv_queding).performClick();
        // This refusal is awaited, unlike the empty-post toast, which is checked at once.
        Backend.await(() -> "内容不能超过1000字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        assertEquals(text, ((EditText) send.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void postsThePicturesLeftAfterOneIsDraggedOntoTheDeleteBar() throws Exception {
        pick(Media.TYPE_IMAGE, Media.TYPE_IMAGE, Media.TYPE_IMAGE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Three pictures plus the "+" tile.
        assertEquals(4, grid().getAdapter().getItemCount());

        // "2.png" is shown first; a long press drags it below the grid, onto the bar
        View first = grid().getLayoutManager().findViewByPosition(0);
        // The press starts at the centre of the first tile.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        // One second of holding makes the press a long press, which brings up the delete bar.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, send.findViewById(R.id.tv_delete).getVisibility());
        // no idling while held at the edge (the list scrolls on every frame): each move draws itself
        for (int step = 1; step <= 10; step++) {
            // Ten moves bring the finger from y to 60 px below the grid's bottom; with y = 100 and
            // a 500 px grid, step 5 is at 100 + 460 × 0.5 = 330.
            touch(MotionEvent.ACTION_MOVE, down, x, y + (grid().getHeight() + 60 - y) * step / 10f);
            grid().draw(new Canvas());
        }
        // Over the bar, its text changes to the release prompt.
        assertEquals(send.getString(R.string.songkai), ((TextView) send.findViewById(R.id.tv_delete)).getText());
        // Releasing over the bar deletes the dragged picture.
        touch(MotionEvent.ACTION_UP, down, x, grid().getHeight() + 60);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Two pictures plus the "+" tile are left, and the bar is hidden again.
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(View.GONE, send.findViewById(R.id.tv_delete).getVisibility());

        JSONObject moment = postAndGetIt();
        // A post with pictures is stored with type 1.
        assertEquals(1, moment.getIntValue("type"));
        String[] files = moment.getString("Files").split(",");
        // Files is a comma-separated list of upload paths in the order shown; 2.png was dragged
        // away, so 1.png comes before 0.png.
        assertEquals(2, files.length);
        assertEquals("1.png", fetch(files[0]));
        assertEquals("0.png", fetch(files[1]));
    }

    @Test
    public void postsTheVideoAfterItsPreviewDeletedAnEarlierOne() throws Exception {
        // A single video replaces the grid with a preview.
        pick(Media.TYPE_VIDEO);
        assertEquals(View.VISIBLE, send.findViewById(R.id.photoview).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
        send.findViewById(R.id.play_view).performClick();
        Intent play = shadowOf(send).getNextStartedActivity();
        assertEquals(VedioActivity.class.getName(), play.getComponent().getClassName());
        // The preview screen is built from the very intent the send screen started.
        ActivityController<VedioActivity> video = Robolectric.buildActivity(VedioActivity.class, play).setup();
        video.get().findViewById(R.id.tv_delete).performClick();
        // The deletion reaches the send screen only after the main looper runs, which brings the
        // grid back.
        ShadowLooper.idleMainLooper();
        video.destroy();
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.photoview).getVisibility());

        // a picture picked with the video: the video is what is posted
        pick(Media.TYPE_IMAGE, Media.TYPE_VIDEO);
        // A post with a video is stored with type 2, and Files holds one path; the video is at
        // index 1 in the pick, hence 1.mp4.
        JSONObject moment = postAndGetIt();
        assertEquals(2, moment.getIntValue("type"));
        assertEquals("1.mp4", fetch(moment.getString("Files")));
    }
}
