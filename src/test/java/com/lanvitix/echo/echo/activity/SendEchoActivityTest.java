/*
 * Tests the invitation form of SendEchoActivity against the test backend, with a user signed in
 * and the activity built before each test and destroyed after it. Small helpers type into fields,
 * read labels, and answer the map screen with a place name and two coordinates. The first test
 * fills every field, adds a picture through the media picker, publishes, and reads the stored
 * meeting back to check how each choice is encoded. The second test checks that a recycled picture
 * tile shows its image again. The third checks which refusal comes first when fields are missing.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.location.activity.LocationAmapActivity;
import com.lanvitix.echo.echo.views.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing an invitation: theme, title, place, time on the date picker, who pays, whom to meet, a picture. */
@RunWith(RobolectricTestRunner.class)
public class SendEchoActivityTest {
    /**
     * The sign-in reply; its UserId is used to list this user's meetings.
     */
    private JSONObject me;
    private ActivityController<SendEchoActivity> controller;
    private SendEchoActivity activity;

    @Before
    public void open() throws Exception {
        Backend.server();
        me = Accounts.signIn();
        controller = Robolectric.buildActivity(SendEchoActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void choosePlace() {
        activity.findViewById(R.id.rl_didian).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationAmapActivity.class.getName(), pick.getComponent().getClassName());
        // The values under "x" and "y" come back as the meeting's XAxis and YAxis.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("x", 116.40).putExtra("y", 39.90).putExtra("address", "国贸"));
    }

    @Test
    public void publishesTheInvitationWithAPicture() throws Exception {
        ((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 2, 0);
        type(R.id.et_biaoti, "看电影");
        choosePlace();
        assertEquals("国贸", text(R.id.tv_didian));

        activity.findViewById(R.id.rl_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = picker.findViewById(R.id.wv_year);
        // Moves the year wheel one step forward, so the shown time must start with next year,
        // followed by the pattern -MM-dd HH:mm.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.findViewById(R.id.tv_queding).performClick();
        String time = text(R.id.tv_time);
        assertTrue(time, time.matches((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // These two choices are stored as Gender 2 and Payment 2, as asserted below.
        activity.findViewById(R.id.rb_nv).performClick();
        activity.findViewById(R.id.rb_womai).performClick();
        type(R.id.et_yaoqiu, "准时");
        type(R.id.et_content, "一起看");

        File picture = new File(activity.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Seven bytes written to a cache file serve as the picture to upload.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        GridView pictures = activity.findViewById(R.id.gv_pic);
        pictures.performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is opened with a limit of three pictures.
        assertEquals(3, pick.getIntExtra("max_select_count", 0));
        ArrayList<Media> chosen = new ArrayList<>();
        chosen.add(new Media(picture.getPath(), Media.TYPE_IMAGE));
        shadowOf(activity).receiveResult(pick, PickerActivity.RESULT_CODE, new Intent().putParcelableArrayListExtra("select_result", chosen));
        // One picture plus the add tile.
        assertEquals(2, pictures.getAdapter().getCount());

        activity.findViewById(R.id.tv_queding).performClick();
        Backend.await(() -> activity.isFinishing());
        JSONObject meeting = Accounts.post("/Invite/MyMetting", Map.of("userId", me.getString("UserId")), null)
                .getJSONArray("Data").getJSONObject(0).getJSONObject("Meeting");
        assertEquals("看电影", meeting.getString("Title"));
        assertEquals("国贸", meeting.getString("Address"));
        assertEquals(116.40, meeting.getDoubleValue("XAxis"), 1e-9);
        assertEquals(39.90, meeting.getDoubleValue("YAxis"), 1e-9);
        // The server stores the shown time with seconds appended as ":00".
        assertEquals(time + ":00", meeting.getString("MeetingTime"));
        assertEquals(3, meeting.getIntValue("MeetingType"));
        assertEquals(2, meeting.getIntValue("Gender"));
        assertEquals(2, meeting.getIntValue("Payment"));
        // The picture is stored as a single /upload/ path, with no comma between files.
        assertTrue(meeting.getString("Picture").matches("/upload/[^,]+"));
    }

    @Test
    public void aTileRecycledFromTheHiddenFourthShowsItsPicture() throws Exception {
        File picture = new File(activity.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        GridView pictures = activity.findViewById(R.id.gv_pic);
        pictures.performItemClick(null, 0, 0);
        ArrayList<Media> chosen = new ArrayList<>();
        for (int i = 0; i < 3; i++) chosen.add(new Media(picture.getPath(), Media.TYPE_IMAGE));
        // Three pictures fill the limit of three.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), PickerActivity.RESULT_CODE,
                new Intent().putParcelableArrayListExtra("select_result", chosen));
        // The tile built for position 3, after the three pictures, keeps its image invisible.
        View hidden = pictures.getAdapter().getView(3, null, pictures);
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.img_picture).getVisibility());

        // Deleting the first picture leaves two pictures and brings the add tile back, three tiles
        // in all.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.img_delete).performClick();
        assertEquals(3, pictures.getAdapter().getCount());
        // The hidden tile is passed in to be reused for position 2, now the add tile; its image
        // must be made visible again, not left in the reused view's state.
        View addTile = pictures.getAdapter().getView(2, hidden, pictures);
        assertEquals(View.VISIBLE, addTile.findViewById(R.id.img_picture).getVisibility());
    }

    @Test
    public void refusesAnEmptyTitleAndAMissingTime() {
        // With the form empty, the missing title is reported first.
        activity.findViewById(R.id.tv_queding).performClick();
        assertEquals(activity.getString(R.string.qingshurubiaoti), ShadowToast.getTextOfLatestToast());

        type(R.id.et_biaoti, "看电影");
        choosePlace();
        type(R.id.et_yaoqiu, "准时");
        type(R.id.et_content, "一起看");
        // Everything but the time is filled in, so the missing time is what is refused.
        activity.findViewById(R.id.tv_queding).performClick();
        assertEquals(activity.getString(R.string.qingxuanzeshijian), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refusals open no dialog, so no time picker comes up.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
