/*
 * Tests EchoDetailActivity, which loads an invitation from its int id extra, for two viewers:
 * another user, who applies and reports, and the owner, who handles applicants. publish and
 * newUser are static helpers that create data straight through the backend. Each test then opens
 * the page with open and waits for the asynchronously loaded fields or list before asserting. The
 * backend is queried again afterwards to confirm that the page's clicks changed stored
 * applications, follows and friendships. signIn fixes BaseApplication's coordinates, so the
 * distance shown is predictable.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.netease.nim.uikit.api.P2PSessionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An invitation's detail, for someone else (apply, follow, report) and for its owner (the applicants). */
@RunWith(RobolectricTestRunner.class)
public class EchoDetailActivityTest {
    private JSONObject me;
    private ActivityController<EchoDetailActivity> controller;
    private EchoDetailActivity activity;

    /** Publishes an invitation through the backend at longitude 116.40, latitude 39.90; returns its id. */
    public static int publish(String userId, String title, int type, String time) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("userId", userId);
        form.put("title", title);
        form.put("address", "国贸");
        form.put("xAxis", "116.40");
        form.put("yAxis", "39.90");
        form.put("time", time);
        form.put("type", type + "");
        form.put("claim", "准时");
        form.put("description", "一起去");
        JSONObject answer = Accounts.post("/Invite/MeetingAdd", form, null);
        // The new id is read from the Meeting object of the first Data entry. Apart from userId,
        // title, type and time, every form field is fixed.
        return answer.getJSONArray("Data").getJSONObject(0).getJSONObject("Meeting").getIntValue("Id");
    }

    public static JSONObject newUser() throws Exception {
        // Registers a fresh mobile number and returns the first object of the JSON array that
        // register answers with; callers read UserId and IMAccid from it.
        return JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0);
    }

    @Before
    public void signIn() throws Exception {
        Backend.server();
        me = Accounts.signIn();
        // The viewer sits 0.01 degrees of longitude east of every published invitation (116.40,
        // 39.90), about 0.85 km at this latitude, which the page shows as 0.9km.
        BaseApplication.longitude = 116.41;
        BaseApplication.latitude = 39.90;
    }

    @After
    public void close() {
        // controller is still null if a test fails before open.
        if (controller != null) controller.destroy();
    }

    /**
     * Replaces controller and activity; a caller that reopens destroys the old controller first,
     * as the owner test does.
     */
    private void open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EchoDetailActivity.class).putExtra("id", id);
        controller = Robolectric.buildActivity(EchoDetailActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void applyingSendsTheMessageFollowsTheOwnerAndIsRefusedTwice() throws Exception {
        String owner = newUser().getString("UserId");
        int id = publish(owner, "爬山", 5, "2030-05-01 09:00");
        open(id);
        // The title is awaited because the details arrive from the backend after setup; with no
        // applicants yet tv_num reads 0.
        Backend.await(() -> text(R.id.tv_title).equals("爬山"));
        assertEquals("0.9km", text(R.id.tv_juli));
        assertEquals("2030-05-01 09:00", text(R.id.tv_time));
        assertEquals("0", text(R.id.tv_num));

        activity.findViewById(R.id.tv_yue).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(" 我来 ");
        dialog.findViewById(R.id.tv_queding).performClick();
        // The application shows as tv_num becoming 1 and one child added to ll_photo.
        Backend.await(() -> text(R.id.tv_num).equals("1"));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_photo)).getChildCount());

        Map<String, String> form = new HashMap<>();
        form.put("userId", owner);
        form.put("meetId", id + "");
        // The owner's MeetingDetail lists me as the applicant and LikeMe lists me as a follower,
        // so applying also followed the owner.
        JSONObject applicant = Accounts.post("/Invite/MeetingDetail", form, null).getJSONArray("Data")
                .getJSONObject(0).getJSONArray("AppointmentList").getJSONObject(0);
        assertEquals(me.getString("UserId"), applicant.getString("UserId"));
        assertEquals("我来", applicant.getString("Content"));
        JSONArray followers = Accounts.post("/Like/LikeMe", Map.of("userId", owner), null).getJSONArray("Data");
        assertEquals(me.getString("UserId"), followers.getJSONObject(0).getString("UserId"));

        activity.findViewById(R.id.tv_yue).performClick();
        // A second application through the same dialog is refused with 你已经申请过了, and tv_num stays
        // at 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
        Backend.await(() -> "你已经申请过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(R.id.tv_num));

        activity.findViewById(R.id.img_jubao).performClick();
        // Reporting names the owner as reportId and the invitation id, as a string, as sourceId.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(owner, report.getStringExtra("reportId"));
        assertEquals(id + "", report.getStringExtra("sourceId"));
    }

    @Test
    public void ownerSeesApplicantsBefriendsOneAndChats() throws Exception {
        JSONObject applicant = newUser();
        String other = applicant.getString("UserId");
        int id = publish(me.getString("UserId"), "看电影", 3, "2030-05-02 19:30");
        // Both the application with 带上我 and other's follow of me are made on the backend before
        // the owner opens the page.
        Accounts.post("/Invite/Appointment", Map.of("userId", other, "meetId", id + "", "content", "带上我"), null);
        Accounts.post("/Like/AddFollow", Map.of("userId", other, "follower", me.getString("UserId")), null);
        open(id);
        final ListView applicants = activity.findViewById(R.id.list_view);
        Backend.await(() -> applicants.getAdapter() != null && applicants.getAdapter().getCount() == 1);
        // For the owner, tv_yue and img_jubao are hidden and the applicant list is shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_yue).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_jubao).getVisibility());
        View row = applicants.getAdapter().getView(0, null, applicants);
        assertEquals("带上我", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        TextView button = row.findViewById(R.id.tv_xihuan);
        // Before befriending, the row's tv_xihuan reads jiahaoyou.
        assertEquals(activity.getString(R.string.jiahaoyou), button.getText().toString());

        // Confirming the dialog's positive button is followed by the tongyi toast, and other's
        // friend list then holds me.
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> activity.getString(R.string.tongyi).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray friends = Accounts.post("/Friend/GetList", Map.of("userId", other), null).getJSONArray("Data");
        assertEquals(me.getString("UserId"), friends.getJSONObject(0).getString("UserId"));

        controller.destroy();
        // Reopened so the row is built from fresh data: tv_xihuan now reads haibucuo and starts
        // P2PSessionActivity with the applicant's IMAccid as EXTRA_ACCOUNT.
        open(id);
        final ListView again = activity.findViewById(R.id.list_view);
        Backend.await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
        TextView chat = again.getAdapter().getView(0, null, again).findViewById(R.id.tv_xihuan);
        assertEquals(activity.getString(R.string.haibucuo), chat.getText().toString());
        chat.performClick();
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(P2PSessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(applicant.getString("IMAccid"), session.getStringExtra(P2PSessionActivity.EXTRA_ACCOUNT));
    }
}
