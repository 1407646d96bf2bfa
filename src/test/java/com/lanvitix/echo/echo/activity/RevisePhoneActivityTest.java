/*
 * Tests RevisePhoneActivity, opened through UnLoginActivityTest.fromSettings with btn_shouji. The
 * new number's code is obtained with smsCode and typed into et_num. A successful change is checked
 * in BaseApplication, in the stored preferences and by logging in with the new and old numbers.
 * The refusals are checked by their toasts, by the activity staying open and by the mobile staying
 * unchanged.
 */
package com.lanvitix.echo.echo.activity;

import android.widget.TextView;

import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.login.UnLoginActivityTest;
import com.lanvitix.echo.echo.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.fromSettings;
import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.smsCode;
import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the bound phone from the settings. */
@RunWith(RobolectricTestRunner.class)
public class RevisePhoneActivityTest {

    @After
    public void tearDown() {
        UnLoginActivityTest.close();
    }

    @Test
    public void changesTheBoundPhone() throws Exception {
        // Both code tests start from an empty BaseApplication.sessionCookie before opening the
        // screen.
        BaseApplication.sessionCookie = "";
        RevisePhoneActivity revise = fromSettings(R.id.btn_shouji, RevisePhoneActivity.class);
        String old = BaseApplication.mobile;
        // The current number is shown at the end of tv_phone's text.
        assertTrue(((TextView) revise.findViewById(R.id.tv_phone)).getText().toString().endsWith(old));
        String mobile = Accounts.newMobile();
        // smsCode obtains a code sent to the new mobile, and the test types it into et_num.
        type(revise, R.id.et_num, smsCode(revise, mobile));
        revise.findViewById(R.id.tv_baocun).performClick();
        Backend.await(revise::isFinishing);
        // The new number is kept both in memory and under "Mobile" in the preferences.
        assertEquals(mobile, BaseApplication.mobile);
        assertEquals(mobile, BaseApplication.preferences.getString("Mobile", null));
        // The new number signs in and the old one no longer does, so the server moved the binding.
        assertEquals("y", Accounts.post("/User/Login", Map.of("mobile", mobile, "password", Accounts.PASSWORD), null).getString("Status"));
        assertEquals("n", Accounts.post("/User/Login", Map.of("mobile", old, "password", Accounts.PASSWORD), null).getString("Status"));
    }

    @Test
    public void refusesAMissingCaptchaAndAWrongCode() throws Exception {
        BaseApplication.sessionCookie = "";
        RevisePhoneActivity revise = fromSettings(R.id.btn_shouji, RevisePhoneActivity.class);
        String old = BaseApplication.mobile;
        // Requesting an SMS with no captcha typed is refused with shurutuxing.
        revise.findViewById(R.id.send_num).performClick();
        assertEquals(revise.getString(R.string.shurutuxing), ShadowToast.getTextOfLatestToast());
        type(revise, R.id.et_phone, Accounts.newMobile());
        // A made-up code is refused by the server with this exact toast text, and nothing changes.
        type(revise, R.id.et_num, "123456");
        revise.findViewById(R.id.tv_baocun).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(revise.isFinishing());
        assertEquals(old, BaseApplication.mobile);
    }

    @Test
    public void aCaptchaThatFailsToLoadIsNotSaved() throws Exception {
        // securityCodeUrl is sent to the server's bare base URL, so loading the captcha fails with
        // the wangluoshibai toast.
        Backend.point(Backend.server().baseUrl(), "securityCodeUrl");
        RevisePhoneActivity revise = fromSettings(R.id.btn_shouji, RevisePhoneActivity.class);
        Backend.await(() -> revise.getString(R.string.wangluoshibai).equals(ShadowToast.getTextOfLatestToast()));
        // No "img1" file is left in the cache directory, so a failed download is not written out.
        assertFalse(new File(revise.getCacheDir(), "img1").exists());
    }
}
