/*
 * Checks that the start screen opens MainActivity after a delay: nothing is started at 800 ms, and
 * MainActivity is started once a full second has passed.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void opensMainActivityAfterOneSecond() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // getNextStartedActivity removes what it returns, so null here means no activity has been
        // started yet.
        assertNull(shadowOf(start).getNextStartedActivity());

        // Together with the 800 ms above, this brings the clock to one second.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
