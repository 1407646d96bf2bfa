/*
 * Tests changing the password from the settings screen, reached through the fromSettings helper.
 * The success case checks the password held in memory, the one kept in preferences, and that the
 * server accepts it for login. The refusal case checks the order of refusals: a missing old
 * password, then new passwords that differ, then a wrong old password. It also checks that a
 * refusal leaves the stored password unchanged.
 */
package com.lanvitix.echo.echo.activity.login;

import com.alibaba.fastjson.JSONObject;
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

import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.fromSettings;
import static com.lanvitix.echo.echo.activity.login.UnLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Changing the password from the settings. */
@RunWith(RobolectricTestRunner.class)
public class RevisePassWordActivityTest {

    @After
    public void tearDown() {
        UnLoginActivityTest.close();
    }

    @Test
    public void changesThePasswordAndKeepsTheStoredOneCurrent() throws Exception {
        RevisePassWordActivity revise = fromSettings(R.id.btn_mima, RevisePassWordActivity.class);
        type(revise, R.id.et_old_password, Accounts.PASSWORD);
        type(revise, R.id.et_password, "newpass2");
        type(revise, R.id.et_password2, "newpass2");
        revise.findViewById(R.id.tv_next).performClick();
        Backend.await(revise::isFinishing);
        // Both the in-memory copy and the one in preferences must hold the new password.
        assertEquals("newpass2", BaseApplication.password);
        assertEquals("newpass2", BaseApplication.preferences.getString("Password", null));
        JSONObject login = Accounts.post("/User/Login", Map.of("mobile", BaseApplication.mobile, "password", "newpass2"), null);
        assertEquals("y", login.getString("Status"));
    }

    @Test
    public void refusesAnEmptyOldPasswordDifferentNewOnesAndAWrongOldOne() throws Exception {
        RevisePassWordActivity revise = fromSettings(R.id.btn_mima, RevisePassWordActivity.class);
        type(revise, R.id.et_password, "newpass2");
        type(revise, R.id.et_password2, "newpass3");
        revise.findViewById(R.id.tv_next).performClick();
        // The new passwords differ here, yet the missing old password is what is reported, so that
        // check runs first.
        assertEquals(revise.getString(R.string.dl_shuruyuanmima), ShadowToast.getTextOfLatestToast());
        type(revise, R.id.et_old_password, "wrongpass");
        revise.findViewById(R.id.tv_next).performClick();
        // With the old password filled in, the mismatch of the new ones is reported next, at once.
        assertEquals(revise.getString(R.string.buyizhi), ShadowToast.getTextOfLatestToast());
        type(revise, R.id.et_password2, "newpass2");
        revise.findViewById(R.id.tv_next).performClick();
        // A wrong old password is refused only after a wait, once the new passwords match.
        Backend.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(revise.isFinishing());
        // The refusal leaves the password held in memory unchanged.
        assertEquals(Accounts.PASSWORD, BaseApplication.password);
    }
}
