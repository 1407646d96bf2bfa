/*
 * Tests the settings screen's clear-cache button with a signed-in user, opening SettingActivity
 * through UnLoginActivityTest's start helper. A file placed in a subfolder of the cache directory
 * must be gone, together with the subfolder, as soon as the click returns. The success toast is
 * checked only after the main looper has run for a second.
 */
package com.lanvitix.echo.echo.activity;

import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.login.UnLoginActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Clearing the cache from the settings (signing out: UnLoginActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        UnLoginActivityTest.close();
    }

    @Test
    public void clearsTheCache() throws Exception {
        Backend.server();
        Accounts.signIn();
        SettingActivity setting = start(SettingActivity.class, null);
        File folder = new File(setting.getCacheDir(), "pictures");
        // mkdirs returning true shows the folder did not exist before, so its absence later comes
        // from the click.
        assertTrue(folder.mkdirs());
        File cached = new File(folder, "img1");
        assertTrue(cached.createNewFile());
        setting.findViewById(R.id.btn_huancun).performClick();
        // The deletion happens during the click itself, before any looper idling.
        assertFalse(cached.exists());
        assertFalse(folder.exists());
        // The success toast shows up only once the main looper has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(setting.getString(R.string.qinglichenggong), ShadowToast.getTextOfLatestToast());
    }
}
