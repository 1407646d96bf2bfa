/*
 * Tests the random-match screens against the local backend with a second registered user, other,
 * who joins or leaves the server's queues directly through join(). The shadow main looper is
 * advanced with idleMainLooper to reach the screens' timed steps: the text search that starts at 3
 * s, the 5 s wait before a retry and the 60 s give-up. Backend.await and Thread.sleep wait for
 * answers that arrive asynchronously. Tests that may leave someone queued end by calling
 * QuitTestList or QuitAudioList.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.uikit.api.P2PSessionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Random match: the chooser, then text (IM session) or voice (call) with another user waiting. */
@RunWith(RobolectricTestRunner.class)
public class RandomActivityTest {
    /**
     * First object of the array returned by registering a new mobile; its UserId and IMAccid are
     * used below.
     */
    private JSONObject other;

    @Before
    public void setUp() throws IOException {
        Backend.server();
        Accounts.signIn();
        other = JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0);
    }

    /**
     * Posts other's userId to the given path, both to join a queue and to leave it.
     */
    private JSONObject join(String path) throws IOException {
        return Accounts.post(path, Map.of("userId", other.getString("UserId")), null);
    }

    private static Intent awaitStarted(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so the lambda stores it in this
        // one-slot array for the caller.
        Intent[] started = new Intent[1];
        Backend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void chooserOpensTextAndVoiceMatch() {
        // The chooser has no server step: its two buttons directly start the text and voice match
        // screens.
        RandomActivity chooser = Robolectric.buildActivity(RandomActivity.class).setup().get();
        chooser.findViewById(R.id.btn_putong).performClick();
        assertEquals(ChatRandomActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        chooser.findViewById(R.id.btn_yuyin).performClick();
        assertEquals(AudioRandomActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textMatchOpensTheSessionWithTheOtherUser() throws IOException {
        ActivityController<ChatRandomActivity> controller = Robolectric.buildActivity(ChatRandomActivity.class).setup();
        ChatRandomActivity screen = controller.get();
        // Three seconds of looper time reach the point where the text screen starts its search.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // whichever of the two joins second is matched with the first; the waiting one is matched on his next try
        Backend.await(() -> "y".equals(join("/Random/TextChatAdd").getString("Status")));
        // his own "n" has come back and the 5 s wait for his next try runs, or he joined second and was matched at once
        Backend.await(() -> ((TextView) screen.findViewById(R.id.tv_shengluehao)).getText().length() > 0
                || shadowOf(screen).peekNextStartedActivity() != null);
        // Five seconds cover the wait before the screen's next try, when that try is what matches
        // him.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Polls until the session start arrives, whichever path led to it.
        Intent session = awaitStarted(screen);
        assertEquals(P2PSessionActivity.class.getName(), session.getComponent().getClassName());
        // The session is opened with other's IMAccid, and the match screen finishes itself.
        assertEquals(other.getString("IMAccid"), session.getStringExtra(P2PSessionActivity.EXTRA_ACCOUNT));
        assertTrue(screen.isFinishing());
        controller.destroy();
    }

    @Test
    public void voiceMatchCallsTheWaitingUser() throws IOException {
        // other joins the voice queue first and gets "n", meaning he waits. The screen opened next
        // is matched with him and starts AVChatActivity with his IMAccid as "account".
        assertEquals("n", join("/Random/AudioChatAdd").getString("Status"));
        ActivityController<AudioRandomActivity> controller = Robolectric.buildActivity(AudioRandomActivity.class).setup();
        Intent call = awaitStarted(controller.get());
        assertEquals(AVChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(other.getString("IMAccid"), call.getStringExtra("account"));
        controller.destroy();
    }

    @Test
    public void noMatchInAMinuteOffersARetry() {
        ActivityController<AudioRandomActivity> controller = Robolectric.buildActivity(AudioRandomActivity.class).setup();
        AudioRandomActivity screen = controller.get();
        // The dots show once the search is queued, and only then does the 60 s count start to
        // matter.
        Backend.await(() -> ((TextView) screen.findViewById(R.id.tv_shengluehao)).getText().length() > 0);
        // After 60 s with no match, tv_sousuo shows weizhaodao and btn_chongxin appears.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.weizhaodao), ((TextView) screen.findViewById(R.id.tv_sousuo)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_chongxin).getVisibility());
        controller.destroy();
    }

    @Test
    public void failedSearchOffersARetryAtOnce() {
        // Both search URLs are sent to NO_NETWORK, and 3 s are run so that the text screen's
        // search starts too.
        Backend.point(Backend.NO_NETWORK, "audioChatAddUrl", "textChatAddUrl");
        ActivityController<AudioRandomActivity> audio = Robolectric.buildActivity(AudioRandomActivity.class).setup();
        ActivityController<ChatRandomActivity> chat = Robolectric.buildActivity(ChatRandomActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (Activity screen : new Activity[]{audio.get(), chat.get()}) {
            // Both screens offer the retry after the failed request, without waiting out the 60 s.
            Backend.await(() -> screen.findViewById(R.id.btn_chongxin).getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.weizhaodao), ((TextView) screen.findViewById(R.id.tv_sousuo)).getText().toString());
        }
        assertEquals(chat.get().getString(R.string.wangluoshibai), ShadowToast.getTextOfLatestToast());
        audio.destroy();
        chat.destroy();
    }

    @Test
    public void answerAfterCancelStartsNoNewSearch() throws Exception {
        ActivityController<ChatRandomActivity> chat = Robolectric.buildActivity(ChatRandomActivity.class).setup();
        TextView searchText = chat.get().findViewById(R.id.tv_sousuo);
        // up to the search at 3 s and no further: its answer ("n", he is queued) waits on the main thread
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        while (searchText.getText().length() == 0) shadowOf(Looper.getMainLooper()).runOneTask();
        // Gives the search's answer time to arrive; it then waits on the main thread without
        // running.
        Thread.sleep(500);
        // The screen is cancelled and destroyed before that queued answer runs.
        chat.get().findViewById(R.id.btn_quxiao).performClick();
        chat.destroy();
        Thread.sleep(500);
        // Six seconds pass the 5 s wait for a next try, so any retry the late answer could
        // schedule would have run. The following sleep lets such a request reach the server.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Thread.sleep(500);
        // other's join gets "n", so the screen's user is no longer queued and no new search
        // re-queued him.
        assertEquals("n", join("/Random/TextChatAdd").getString("Status"));
        // Removes other from the text queue for the tests that follow.
        join("/Random/QuitTestList");
    }

    @Test
    public void closingLeavesTheQueue() throws Exception {
        ActivityController<AudioRandomActivity> audio = Robolectric.buildActivity(AudioRandomActivity.class).setup();
        // the dots run once the server has put him in the queue
        Backend.await(() -> ((TextView) audio.get().findViewById(R.id.tv_shengluehao)).getText().length() > 0);
        // Destroys the voice screen after the server has queued its user.
        audio.destroy();
        // text matching would join only 3 s after opening
        Robolectric.buildActivity(ChatRandomActivity.class).setup().destroy();
        // A text screen that was destroyed at once would have joined only at 3 s; these 3 s and
        // the sleep give it the chance to show that it does not.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(500);
        // Both answers are "n", so neither queue still holds the closed screens' user.
        assertEquals("n", join("/Random/AudioChatAdd").getString("Status"));
        assertEquals("n", join("/Random/TextChatAdd").getString("Status"));
        // Removes other from both queues he just joined.
        join("/Random/QuitAudioList");
        join("/Random/QuitTestList");
    }
}
