/*
 * Tests PersonalActivity opened with the extras the Search tab's card passes: userid, imgurl and
 * height. setUp signs in and creates another user through SearchFragmentTest.person. open() waits
 * until tv_address is filled, after the profile has loaded. Likes, ignores and blacklisting are
 * checked twice: through the "type" extra of the RESULT_OK intent that verdict() returns, and by
 * querying the server. tearDown destroys the controller, so every test must call open().
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.fragment.SearchFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A person's page, opened as the Search tab's card opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    private ActivityController<PersonalActivity> controller;
    private PersonalActivity page;
    /**
     * me is the signed-in viewer; other is the id returned for the user named Bei.
     */
    private String me, other;

    @Before
    public void setUp() throws IOException {
        Backend.server();
        me = Accounts.signIn().getString("UserId");
        other = SearchFragmentTest.person("Bei", 1, 25, 0.001);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void open(String userId) {
        // Same extras as the card passes; imgurl is empty and height is 1.5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra("userid", userId).putExtra("imgurl", "").putExtra("height", 1.5);
        controller = Robolectric.buildActivity(PersonalActivity.class, intent).setup();
        page = controller.get();
        // tv_address is empty until the profile answer arrives, so its text marks the page as
        // loaded.
        Backend.await(() -> ((TextView) page.findViewById(R.id.tv_address)).getText().length() > 0);
    }

    /** What the page hands back to the Search tab once it closes. */
    private Intent verdict() {
        // Waits for the page to finish and asserts RESULT_OK before returning the result intent.
        // In these tests its "type" is 1 after a like and 2 after an ignore or a blacklist.
        Backend.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent();
    }

    /** An item of the report icon's menu. */
    private void menu(int item) {
        // The report icon opens a popup window; the item is looked up in the latest popup's
        // content view and clicked.
        page.findViewById(R.id.img_jubao).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void showsThePersonOpensPicturesAndMomentsAndLikes() throws IOException {
        // Two comma-separated tags and one hobby are saved; they show up below as 2 children of
        // fg_group and 1 of fg_groupxingqu.
        Accounts.post("/User/UserInfoSave", Map.of("userId", other, "aboutMe", "Hello", "tags", "Hiking,Books", "hobbies", "Chess"), null);
        for (int i = 1; i <= 2; i++) {
            // Uploads two one-byte pictures, 1.png and 2.png, as multipart forms, so the banner
            // and the picture viewer hold 2 pictures.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userId", other)
                    .addFormDataPart("picture", i + ".png", RequestBody.create(null, new byte[]{1})).build();
            // The response is closed right away; only the server-side effect matters.
            new OkHttpClient().newCall(new Request.Builder().url(Backend.server().baseUrl() + "/User/EditAvatar").post(body).build()).execute().close();
        }
        open(other);
        assertEquals("Bei", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Hello", ((TextView) page.findViewById(R.id.tv_aboutme)).getText().toString());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.fg_group)).getChildCount());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.fg_groupxingqu)).getChildCount());

        ViewGroup banner = page.findViewById(R.id.banner);
        // The banner gets a 480 by 480 layout so its picture views exist and can be clicked.
        SearchFragmentTest.lay(banner, 480, 480);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent pictures = shadowOf(page).getNextStartedActivity();
        assertEquals(2, pictures.getStringArrayListExtra("pic_paths").size());
        // Starts the viewer from the very intent the page started. Moving to item 1 shows "2/2",
        // the index plus one over the 2 pictures.
        NetImageTouchActivity viewer = Robolectric.buildActivity(NetImageTouchActivity.class, pictures).setup().get();
        ((ViewPager) viewer.findViewById(R.id.photo)).setCurrentItem(1);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.position)).getText().toString());

        // rl_dy opens DyEveryActivity and passes the person's id as "id".
        page.findViewById(R.id.rl_dy).performClick();
        Intent moments = shadowOf(page).getNextStartedActivity();
        assertEquals(DyEveryActivity.class.getName(), moments.getComponent().getClassName());
        assertEquals(other, moments.getStringExtra("id"));

        // A like closes the page with type 1, and the server lists me first among those who like
        // other.
        page.findViewById(R.id.img_xihuan).performClick();
        assertEquals(1, verdict().getIntExtra("type", 0));
        assertEquals(me, Accounts.post("/Like/LikeMe", Map.of("userId", other), null).getJSONArray("Data").getJSONObject(0).getString("UserId"));
    }

    @Test
    public void ignoreIsRecorded() throws IOException {
        // An ignore closes the page with type 2.
        open(other);
        page.findViewById(R.id.img_hulue).performClick();
        assertEquals(2, verdict().getIntExtra("type", 0));
        // the ignore can be undone: it was recorded
        assertEquals(other, Accounts.post("/Like/RestoreIgnore", Map.of("userId", me, "type", "2"), null)
                .getJSONArray("Data").getJSONObject(0).getString("UserId"));
    }

    @Test
    public void menuReportsOrBlacklists() throws IOException {
        open(other);
        // Reporting passes other as reportId with sourceType "1" to ReportActivity.
        menu(R.id.tv_jubao);
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(other, report.getStringExtra("reportId"));
        assertEquals("1", report.getStringExtra("sourceType"));

        // Blacklisting needs the confirming button of the dialog that follows the menu item.
        menu(R.id.tv_lahei);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, verdict().getIntExtra("type", 0));
        // Once blacklisted, GetUserInfo for other, as seen by me, answers with Status "n".
        assertEquals("n", Accounts.post("/User/GetUserInfo", Map.of("userId", other, "currentUserId", me), null).getString("Status"));
    }

    @Test
    public void ownPageOffersEditing() {
        // On my own page tv_bianji shows and rl_xihuan is gone. tv_bianji starts EditorActivity.
        open(me);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_bianji).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_xihuan).getVisibility());
        page.findViewById(R.id.tv_bianji).performClick();
        assertEquals(EditorActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
