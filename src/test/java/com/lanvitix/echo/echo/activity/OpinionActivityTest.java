/*
 * Tests OpinionActivity, opened through UnLoginActivityTest.fromSettings with the btn_fankui
 * button. Fields are filled with type(), and tv_baocun sends the form. A successful send is
 * checked in the server log and by the activity finishing. Validation errors and failures are
 * checked by the latest toast and by the activity staying open.
 */
package com.lanvitix.echo.echo.activity;

import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.login.UnLoginActivityTest;
import com.lanvitix.echo.echo.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.fromSettings;
import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sending feedback from the settings. */
@RunWith(RobolectricTestRunner.class)
public class OpinionActivityTest {

    /**
     * Each test opens the activity through fromSettings and ends with UnLoginActivityTest.close().
     */
    @After
    public void tearDown() {
        UnLoginActivityTest.close();
    }

    @Test
    public void sendsASuggestion() throws Exception {
        OpinionActivity opinion = fromSettings(R.id.btn_fankui, OpinionActivity.class);
        // The log line expects "type 2", so choosing rb_jianyi sends type 2.
        opinion.findViewById(R.id.rb_jianyi).performClick();
        type(opinion, R.id.et_biaoti, "Dark mode");
        // The surrounding spaces are gone in the expected log text "Please add it", so the content
        // is trimmed before it is sent.
        type(opinion, R.id.et_content, " Please add it ");
        opinion.findViewById(R.id.tv_baocun).performClick();
        // The activity finishes only after the server answers, so the test waits for that before
        // reading the log.
        Backend.await(opinion::isFinishing);
        String expected = "Feedback from " + BaseApplication.userId + " (type 2): Dark mode / Please add it";
        assertTrue(Backend.server().log().contains(expected));
    }

    @Test
    public void refusesAnEmptyTitleOrDetails() throws Exception {
        OpinionActivity opinion = fromSettings(R.id.btn_fankui, OpinionActivity.class);
        // An empty title is refused first, with qingshurubiaoti, even though the content is
        // filled.
        type(opinion, R.id.et_content, "text");
        opinion.findViewById(R.id.tv_baocun).performClick();
        assertEquals(opinion.getString(R.string.qingshurubiaoti), ShadowToast.getTextOfLatestToast());
        type(opinion, R.id.et_biaoti, "Title");
        // Content of spaces alone counts as empty and gets qingshuruxiangqing, again without
        // closing the form.
        type(opinion, R.id.et_content, "  ");
        opinion.findViewById(R.id.tv_baocun).performClick();
        assertEquals(opinion.getString(R.string.qingshuruxiangqing), ShadowToast.getTextOfLatestToast());
        assertFalse(opinion.isFinishing());
    }

    @Test
    public void aFailedSendIsShownAndKeepsTheForm() throws Exception {
        OpinionActivity opinion = fromSettings(R.id.btn_fankui, OpinionActivity.class);
        type(opinion, R.id.et_biaoti, "Title");
        type(opinion, R.id.et_content, "text");
        // feedbackUrl is sent both to the server's bare base URL and to NO_NETWORK. Each must end
        // in the wangluoshibai toast with the form still open.
        for (String base : new String[]{Backend.server().baseUrl(), Backend.NO_NETWORK}) {
            Backend.point(base, "feedbackUrl");
            // Resetting the toast makes the await see this round's toast, not the one left by the
            // previous round.
            ShadowToast.reset();
            opinion.findViewById(R.id.tv_baocun).performClick();
            Backend.await(() -> opinion.getString(R.string.wangluoshibai).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(opinion.isFinishing());
        }
    }
}
