/*
 * Tests password reset across ForgetActivity and Forget2Activity, using UnLoginActivityTest's
 * helpers to start screens, follow started intents, type and get SMS codes. The first test goes
 * from the signed-out screen through the SMS code to a new password. It then hands the second
 * screen's result back to the first by hand and logs in with the new password. The second test
 * checks the refusals for a missing code, a wrong code and two passwords that differ.
 */
package com.lanvitix.echo.echo.activity.login;

import android.content.Intent;

import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.next;
import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.smsCode;
import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.start;
import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting a forgotten password: SMS code, then the new password twice. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @After
    public void tearDown() {
        UnLoginActivityTest.close();
    }

    @Test
    public void resetsAForgottenPasswordFromTheSignedOutScreen() throws Exception {
        String mobile = Accounts.newMobile();
        Accounts.register(mobile);
        BaseApplication.logout();
        // With the cookie emptied, the wait below passes only once the signed-out screen has
        // obtained a new session.
        BaseApplication.sessionCookie = "";
        UnLoginActivity unLogin = start(UnLoginActivity.class, null);
        Backend.await(() -> !BaseApplication.sessionCookie.isEmpty());
        unLogin.findViewById(R.id.tv_forget).performClick();
        BaseApplication.sessionCookie = "";
        ForgetActivity forget = next(unLogin, ForgetActivity.class);
        type(forget, R.id.et_num, smsCode(forget, mobile));
        forget.findViewById(R.id.tv_next).performClick();
        // The intent is peeked at rather than taken, so next() can still take it, and it is kept
        // to route the result back.
        Backend.await(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent request = shadowOf(forget).peekNextStartedActivity();

        Forget2Activity forget2 = next(forget, Forget2Activity.class);
        type(forget2, R.id.et_password, "newpass1");
        type(forget2, R.id.et_password2, "newpass1");
        forget2.findViewById(R.id.tv_next).performClick();
        Backend.await(forget2::isFinishing);
        // The two activities were built separately, so Forget2's result is delivered to
        // ForgetActivity by hand, and ForgetActivity must finish on receiving it.
        shadowOf(forget).receiveResult(request, shadowOf(forget2).getResultCode(), shadowOf(forget2).getResultIntent());
        assertTrue(forget.isFinishing());
        // Status "y" from the login endpoint shows the new password is accepted.
        assertEquals("y", Accounts.post("/User/Login", Map.of("mobile", mobile, "password", "newpass1"), null).getString("Status"));
    }

    @Test
    public void refusesAWrongCodeAndDifferentPasswords() {
        Backend.server();
        ForgetActivity forget = start(ForgetActivity.class, null);
        type(forget, R.id.et_phone, Accounts.newMobile());
        forget.findViewById(R.id.tv_next).performClick();
        // With no code typed, the refusal comes at once, without a wait.
        assertEquals(forget.getString(R.string.shuruyanzhengma), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_num, "123456");
        forget.findViewById(R.id.tv_next).performClick();
        // The wrong code is refused only after a wait, and the screen stays open.
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());

        // Forget2Activity is started directly with placeholder extras; the password mismatch is
        // refused at once, before any request.
        Forget2Activity forget2 = start(Forget2Activity.class, new Intent().putExtra("mobile", "13900000000").putExtra("code", "1"));
        type(forget2, R.id.et_password, "newpass1");
        type(forget2, R.id.et_password2, "newpass2");
        forget2.findViewById(R.id.tv_next).performClick();
        assertEquals(forget2.getString(R.string.buyizhi), ShadowToast.getTextOfLatestToast());
        assertFalse(forget2.isFinishing());
    }
}
