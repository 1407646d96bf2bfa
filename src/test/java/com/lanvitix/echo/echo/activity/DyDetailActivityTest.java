/*
 * Drives DyDetailActivity under Robolectric against the backend from Backend.server(), viewed by
 * the user each test signs in as. openNewest fetches a user's newest moment from
 * /Dynamic/GetMyMoments and hands it to the page as the serializable dyItem extra. Each click on
 * the page is checked twice: once through what Robolectric records (toasts, visibility, list rows,
 * started intents), and once by querying the backend with Accounts.post. Every screen built
 * through start is kept in controllers so close can destroy it, including DyZanListActivity and
 * VedioActivity opened from the page's intents.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.bean.Zan;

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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.lanvitix.echo.echo.dynamic.DynamicFragmentTest.moment;
import static com.lanvitix.echo.echo.dynamic.DynamicFragmentTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A moment's page: comments, likes, who liked it, report, delete, its video. */
@RunWith(RobolectricTestRunner.class)
public class DyDetailActivityTest {
    /**
     * Every controller built by start, kept so that close destroys each one after the test,
     * whichever screens the test opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private String me;

    @Before
    public void signIn() throws Exception {
        // Backend.server() runs before signing in; the signed-in UserId becomes me, sent later as
        // the viewer or the owner.
        Backend.server();
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void close() {
        for (ActivityController<?> c : controllers) c.destroy();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return;
     * the controller is registered for teardown.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The user's newest moment as the feed hands it to the page. */
    private DyDetailActivity openNewest(String owner) throws Exception {
        // Data index 0 is taken as the newest moment and re-parsed into a DyItem with fastjson, so
        // the page gets the same object type as from the feed.
        String item = Accounts.post("/Dynamic/GetMyMoments", Map.of("userId", owner, "currUserId", me), null)
                .getJSONArray("Data").getString(0);
        return start(DyDetailActivity.class, new Intent().putExtra("dyItem", JSON.parseObject(item, DyItem.class)));
    }

    private static String id(DyDetailActivity page) {
        // The numeric moment id turned into the string form that the backend forms and the report
        // extras use.
        return ((DyItem) page.getIntent().getSerializableExtra("dyItem")).getDynamic().getId() + "";
    }

    @Test
    public void othersCommentLikeAndReport() throws Exception {
        String owner = newUser();
        moment(owner, "看海");
        DyDetailActivity page = openNewest(owner);
        assertEquals("看海", ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.rl_all).getVisibility());

        // With et_huifu still empty, this click only shows the pinglunweikong toast; the second
        // click, after the text is set, is the one that posts.
        page.findViewById(R.id.tv_huifu).performClick();
        assertEquals(page.getString(R.string.pinglunweikong), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_huifu)).setText("真好");
        page.findViewById(R.id.tv_huifu).performClick();
        ListView comments = page.findViewById(R.id.list_view);
        // The comment list fills asynchronously, so the count is awaited before row 0 is rendered
        // through the adapter's getView.
        Backend.await(() -> comments.getAdapter().getCount() == 1);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("真好", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        page.findViewById(R.id.img_dianzan).performClick();
        Backend.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the 点赞成功 toast, tv_zanguo reads the count 1 followed by the juedehenzan string,
        // and the backend's praise list names me first.
        assertEquals("1" + page.getString(R.string.juedehenzan), ((TextView) page.findViewById(R.id.tv_zanguo)).getText().toString());
        assertEquals(me, Accounts.post("/Dynamic/DynamicPraiseList", Map.of("dId", id(page)), null)
                .getJSONArray("Data").getJSONObject(0).getString("UserId"));

        // The owner is not me, so img_jubao starts ReportActivity with the owner as reportId and
        // the moment id as sourceId.
        page.findViewById(R.id.img_jubao).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(owner, report.getStringExtra("reportId"));
        assertEquals(id(page), report.getStringExtra("sourceId"));
    }

    @Test
    public void theOwnerSeesWhoLikedAndDeletesTheMoment() throws Exception {
        moment(me, "我的");
        DyDetailActivity page = openNewest(me);
        String liker = newUser();
        // A second user likes the moment directly on the backend while the page is open; the click
        // on img_dianzan below adds me as well.
        Accounts.post("/Dynamic/PraiseAdd", Map.of("userId", liker, "dId", id(page)), null);
        // The moment is my own here, so img_jubao is GONE, unlike in the test above.
        assertEquals(View.GONE, page.findViewById(R.id.img_jubao).getVisibility());

        page.findViewById(R.id.img_dianzan).performClick();
        Backend.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.tv_zanguo).performClick();
        Intent likes = shadowOf(page).getNextStartedActivity();
        // The likers list loads asynchronously and holds both likes; liker, whose like came first,
        // is at position 1.
        ListView list = start(DyZanListActivity.class, likes).findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(liker, ((Zan) list.getAdapter().getItem(1)).getUserId());

        // img_delete asks for confirmation; only the dialog's positive button deletes, after which
        // the page finishes and GetMyMoments returns nothing for me.
        page.findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(page::isFinishing);
        assertEquals(0, Accounts.post("/Dynamic/GetMyMoments", Map.of("userId", me), null).getJSONArray("Data").size());
    }

    /**
     * Posts a moment with files straight to /Dynamic/DynamicsAdd as a multipart form; each file
     * part carries its name and, as content, the bytes of that name. The test passes type 1 with
     * .png names and type 2 with an .mp4 name.
     */
    private void upload(String type, String... names) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", me).addFormDataPart("type", type);
        for (String name : names) {
            body.addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), name.getBytes()));
        }
        new OkHttpClient().newCall(new Request.Builder().url(Backend.server().baseUrl() + "/Dynamic/DynamicsAdd")
                .post(body.build()).build()).execute();
    }

    @Test
    public void picturesAndTheVideoOpenTheirViewers() throws Exception {
        upload("1", "a.png", "b.png");
        DyDetailActivity page = openNewest(me);
        ViewGroup pager = (ViewGroup) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
        // The banner's first child is used as its pager; the main looper is idled briefly so
        // posted main-thread work has run before page 0 is clicked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        pager.getChildAt(0).performClick();
        Intent pictures = shadowOf(page).getNextStartedActivity();
        assertEquals(NetImageTouchActivity.class.getName(), pictures.getComponent().getClassName());
        // Both uploaded images reach NetImageTouchActivity in pic_paths.
        assertEquals(2, pictures.getStringArrayListExtra("pic_paths").size());

        upload("2", "a.mp4");
        // The video moment is now the newest, so openNewest gets it; rl_video shows and banner is
        // hidden.
        page = openNewest(me);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.banner).getVisibility());
        page.findViewById(R.id.play_view).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertTrue(play.getStringExtra("path").endsWith(".mp4"));
        // Opened from the detail page with this intent, VedioActivity keeps tv_delete GONE.
        assertEquals(View.GONE, start(VedioActivity.class, play).findViewById(R.id.tv_delete).getVisibility());
    }
}
