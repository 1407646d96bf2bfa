/*
 * Checks the screen that lists users who like the signed-in user. The test registers a second
 * account and names it Lily. It then posts a follow record with that account as userId and the
 * signed-in user as follower. LikeMeActivity must list exactly that user, and tapping the row
 * opens PersonalActivity for them.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LikeMeActivityTest {

    @Test
    public void listsWhoSwipedMeRightAndOpensTheirPage() throws Exception {
        Backend.server();
        String me = Accounts.signIn().getString("UserId");
        // Registration returns a JSON array as text, and the new user's id is the first element's
        // UserId.
        String other = JSON.parseArray(Accounts.register(Accounts.newMobile())).getJSONObject(0).getString("UserId");
        Accounts.post("/User/EditUserInfo", Map.of("userId", other, "petName", "Lily", "gender", "2", "age", "25", "height", "165"), null);
        Accounts.post("/Like/AddFollow", Map.of("userId", other, "follower", me), null);

        ActivityController<LikeMeActivity> controller = Robolectric.buildActivity(LikeMeActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lily", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // Position 0 is the row itself here, with no header before it, and its tap passes the
        // other user's id on.
        list.performItemClick(row, 0, 0);
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(other, page.getStringExtra("userid"));
        controller.destroy();
    }
}
