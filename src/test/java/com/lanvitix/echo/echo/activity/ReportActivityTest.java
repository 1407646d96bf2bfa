/*
 * Opens ReportActivity with the extras a person's page passes, picks a reason, sends it, and
 * checks the toast and the report line in the server log.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The report form, opened as a person's page opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * Created only by reportOn; tearDown destroys it unconditionally.
     */
    private ActivityController<ReportActivity> controller;
    private ReportActivity report;
    private String me;

    @Before
    public void setUp() throws IOException {
        Backend.server();
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void reportOn(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("reportId", userId).putExtra("sourceType", "1").putExtra("pId", "7");
        controller = Robolectric.buildActivity(ReportActivity.class, intent).setup();
        report = controller.get();
    }

    @Test
    public void sendsTheChosenReason() throws IOException {
        // other is the id returned for a user named Bei, the subject of the report.
        String other = SearchFragmentTest.person("Bei", 1, 25, 0);
        reportOn(other);
        ((ViewGroup) report.findViewById(R.id.list_view)).getChildAt(2).performClick();
        // tv_queding sends the chosen reason; the activity finishes after the server answers.
        report.findViewById(R.id.tv_queding).performClick();
        Backend.await(report::isFinishing);
        assertEquals(report.getString(R.string.jubaochenggong), ShadowToast.getTextOfLatestToast());
        // The row clicked is child 2, and the log reads "reason 3", so the reason sent is the
        // row's position plus one.
        assertTrue(Backend.server().log().contains("Report from " + me + " on user " + other + ": reason 3, source 1/7"));
    }
}
