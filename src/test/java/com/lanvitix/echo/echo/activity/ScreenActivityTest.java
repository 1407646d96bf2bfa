/*
 * Tests ScreenActivity, opened from the intent that MainActivity's own filter button starts over
 * the Search tab's cards. Each test checks which names the cards show before the filter and after
 * tv_queding confirms it. setUp creates a new place and sets BaseApplication.scope to "1" and
 * autoScope to "0". tearDown puts scope, autoScope, gender and endAge back to "100", "1", "0" and
 * "65" because they are static fields on BaseApplication and would carry into other tests.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.AddressItem;
import com.lanvitix.echo.echo.fragment.SearchFragmentTest;
import com.nordenor.swipecardrecyclerview.SwipeCardRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Map;

import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.awaitNames;
import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.drag;
import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.lay;
import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.lat;
import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.lon;
import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.person;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The filter, opened from MainActivity's "筛选" over the Search tab: its choice reaches the next card search. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActivityTest {
    private ActivityController<MainActivity> main;
    private ActivityController<ScreenActivity> controller;
    private ScreenActivity screen;
    /**
     * The Search tab's card list, whose names awaitNames reads.
     */
    private SwipeCardRecyclerView cards;
    private String me;

    @Before
    public void setUp() throws IOException {
        Backend.server();
        SearchFragmentTest.newPlace();
        BaseApplication.scope = "1";
        BaseApplication.autoScope = "0";
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void tearDown() {
        BaseApplication.scope = "100";
        BaseApplication.autoScope = "1";
        BaseApplication.gender = "0";
        BaseApplication.endAge = "65";
        controller.destroy();
        main.destroy();
    }

    private void openFilter() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The cards are opened before the filter so the later search can be seen on them.
        cards = SearchFragmentTest.openCards(main);
        // MainActivity's own "筛选", beside the tabs' frame (the moments tab has a tv_shaixuan too)
        ((ViewGroup) main.get().findViewById(R.id.fl_content).getParent()).getChildAt(1).performClick();
        // The intent MainActivity started is used to build ScreenActivity, as the system would
        // start it.
        Intent filter = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), filter.getComponent().getClassName());
        controller = Robolectric.buildActivity(ScreenActivity.class, filter).setup();
        screen = controller.get();
    }

    @Test
    public void genderAndAgeNarrowTheCards() throws IOException {
        person("Man", 1, 25, 0.001);
        person("Older", 2, 50, 0.002);
        person("Woman", 2, 25, 0.003);
        openFilter();
        // All three users show before any filter is chosen.
        awaitNames(cards, "Woman Older Man");

        screen.findViewById(R.id.rb_nv).performClick();
        View age = screen.findViewById(R.id.rsb_age);
        // The age bar gets a 480 by 48 layout so that drag coordinates fall on it.
        lay(age, 480, 48);
        // The thumb radius is 10 dp in pixels. Value 30 lies 12/47 along the 18 to 65 range, so
        // the right thumb is dragged from 480 - radius to radius + 12/47 × (480 - 2 × radius). At
        // density 1 that is from 470 to about 127.4.
        float radius = 10 * screen.getResources().getDisplayMetrics().density;
        // the right thumb from 65 to 30 of the 18..65 bar
        drag(age, 480 - radius, radius + (30 - 18) / 47f * (480 - 2 * radius), 20);
        // The label reads "18-30" once the right thumb moved from 65 to 30.
        assertEquals("18-30", ((TextView) screen.findViewById(R.id.tv_age)).getText().toString());
        screen.findViewById(R.id.tv_queding).performClick();

        // Confirming stores gender "2" under "Gender" in the UserInfo preferences.
        assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getString("Gender", ""));
        // Only Woman passes: Man was created with 1 where gender is now "2", and Older with age
        // 50, above 30.
        awaitNames(cards, "Woman");
    }

    @Test
    public void chosenPlaceIsSearchedFrom() throws IOException {
        // Office is my saved coordinate at longitude + 0.2. AtOffice is created with 0.2 and AtFix
        // with 0.001, so with scope "1" only AtFix shows from the fixed place.
        JSONObject office = Accounts.post("/User/AddCoordinate", Map.of("userId", me, "siteName", "Office",
                "xAxis", "" + (lon + 0.2), "yAxis", "" + lat), null).getJSONArray("Data").getJSONObject(0);
        person("AtOffice", 1, 25, 0.2);
        person("AtFix", 2, 25, 0.001);
        openFilter();
        awaitNames(cards, "AtFix");

        // rl_address starts MyAddressActivity, and the test answers it with the Office item as if
        // it had been picked.
        screen.findViewById(R.id.rl_address).performClick();
        Intent places = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), places.getComponent().getClassName());
        shadowOf(screen).receiveResult(places, Activity.RESULT_OK,
                new Intent().putExtra("addressItem", office.toJavaObject(AddressItem.class)));
        // The chosen place's name shows in tv_address.
        assertEquals("Office", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        // The server marks the chosen coordinate in use (IsUse 1), which happens asynchronously.
        Backend.await(() -> Accounts.post("/User/GetCoordinatList", Map.of("userId", me), null)
                .getJSONArray("Data").getJSONObject(0).getIntValue("IsUse") == 1);

        // Confirming searches from Office, so only AtOffice remains.
        screen.findViewById(R.id.tv_queding).performClick();
        awaitNames(cards, "AtOffice");
    }
}
