/*
 * Tests the saved-places screen and the place picker it launches. Each test places the device at
 * 120.1, 30.2 through SearchFragmentTest's helpers and signs in. open(rows) builds
 * MyAddressActivity and waits for that row count. When a location is available the first row is
 * the current position, followed by the places saved on the backend. Tests cover adding a picked
 * and named place and returning the chosen one, deleting through the swipe menu, listing when
 * location permission is denied, and the picker's own result.
 */
package com.lanvitix.echo.echo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.AddressItem;
import com.lanvitix.echo.echo.location.activity.LocationAmapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.drag;
import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.lay;
import static com.lanvitix.echo.echo.fragment.SearchFragmentTest.placeDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Saved places, opened from the filter, and the place picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {
    /**
     * The wildcard type is needed because one test builds the picker activity instead, and
     * tearDown destroys whichever one was built.
     */
    private ActivityController<? extends Activity> controller;
    private ListView list;
    private String me;

    @Before
    public void setUp() throws IOException {
        Backend.server();
        placeDevice(120.1, 30.2);
        me = Accounts.signIn().getString("UserId");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private MyAddressActivity open(int rows) {
        controller = Robolectric.buildActivity(MyAddressActivity.class).setup();
        list = controller.get().findViewById(R.id.listView);
        // Waiting on the exact count makes sure the asynchronous load has finished before any rows
        // are read.
        Backend.await(() -> list.getAdapter().getCount() == rows);
        return (MyAddressActivity) controller.get();
    }

    private String place(int row) {
        return ((AddressItem) list.getAdapter().getItem(row)).getSiteName();
    }

    /** Swipes the row open and taps its menu's only button. */
    private void delete(int row) {
        // Rows are taken with getChildAt, which returns only laid-out views, so the list is laid
        // out before the drag.
        lay(list, 480, 600);
        ViewGroup item = (ViewGroup) list.getChildAt(row);
        // Drags leftward from x 400 to 220 across the row's vertical middle.
        drag(list, 400, 220, item.getTop() + item.getHeight() / 2f);
        ViewGroup menu = (ViewGroup) item.getChildAt(0);
        // The content view has moved left by exactly the menu's width, within half a pixel, so the
        // menu is fully open before its button is tapped.
        assertEquals(-menu.getWidth(), item.getChildAt(1).getTranslationX(), 0.5);
        menu.getChildAt(0).performClick();
    }

    @Test
    public void addsAPickedPlaceAndHandsTheChosenOneBack() throws IOException {
        MyAddressActivity screen = open(1);
        assertEquals(screen.getString(R.string.dangqianweizhi), place(0));

        screen.findViewById(R.id.tv_tianjia).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationAmapActivity.class.getName(), picker.getComponent().getClassName());
        // Feeds back a picker result at 121.5, 31.2, which leads to the naming dialog.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("x", 121.5).putExtra("y", 31.2));
        Dialog naming = ShadowDialog.getLatestDialog();
        // Confirming with an empty name is refused with a prompt.
        naming.findViewById(R.id.tv_queding).performClick();
        assertEquals(screen.getString(R.string.shuruweizhimingcheng), ShadowToast.getTextOfLatestToast());
        ((EditText) naming.findViewById(R.id.et_name)).setText("Office");
        naming.findViewById(R.id.tv_queding).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Office", place(1));
        // The backend's list holds only saved places, so Office is its entry 0 while on screen it
        // is row 1, behind the current position.
        assertEquals(121.5, Accounts.post("/User/GetCoordinatList", Map.of("userId", me), null)
                .getJSONArray("Data").getJSONObject(0).getDoubleValue("GetplayX"), 1e-9);

        // Choosing a row and then going back returns that place as the screen's result.
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.img_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Office", ((AddressItem) shadowOf(screen).getResultIntent().getSerializableExtra("addressItem")).getSiteName());
    }

    @Test
    public void swipeMenuDeletesASavedPlaceButNotTheCurrentOne() throws IOException {
        Accounts.post("/User/AddCoordinate", Map.of("userId", me, "siteName", "Home", "xAxis", "121", "yAxis", "31"), null);
        MyAddressActivity screen = open(2);
        delete(0);
        // Row 0 is the current position, which cannot be deleted; the refusal shows as a toast.
        assertEquals(screen.getString(R.string.wufashanchu), ShadowToast.getTextOfLatestToast());

        delete(1);
        // Deleting a saved place asks for confirmation first, and the positive button carries it
        // out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, Accounts.post("/User/GetCoordinatList", Map.of("userId", me), null).getJSONArray("Data").size());
    }

    @Test
    public void failedFixListsTheSavedPlacesAlone() throws IOException {
        Accounts.post("/User/AddCoordinate", Map.of("userId", me, "siteName", "Home", "xAxis", "121", "yAxis", "31"), null);
        // With fine location denied, no current position is found, so only the saved place is
        // listed and a failure toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyAddressActivity screen = open(1);
        assertEquals("Home", place(0));
        assertEquals(screen.getString(R.string.ts_dingweishibai), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.img_back).performClick();
        // Backing out without a choice returns no address item.
        assertNull(shadowOf(screen).getResultIntent().getSerializableExtra("addressItem"));
    }

    @Test
    public void pickerReturnsTheFixAndTheNamedAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationAmapActivity.class).putExtra("type", 1);
        controller = Robolectric.buildActivity(LocationAmapActivity.class, intent).setup();
        Activity picker = controller.get();
        // The picker writes the placed coordinates into its position text, so seeing 120.1 means
        // the location has arrived.
        Backend.await(() -> ((TextView) picker.findViewById(R.id.tv_weizhi)).getText().toString().contains("120.1"));
        picker.findViewById(R.id.tv_queding).performClick();
        assertEquals(picker.getString(R.string.shuruweizhimingcheng), ShadowToast.getTextOfLatestToast());

        ((EditText) picker.findViewById(R.id.et_address)).setText("West Lake");
        picker.findViewById(R.id.tv_queding).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the placed coordinates unchanged, along with the typed name.
        assertEquals(120.1, result.getDoubleExtra("x", 0), 1e-9);
        assertEquals(30.2, result.getDoubleExtra("y", 0), 1e-9);
        assertEquals("West Lake", result.getStringExtra("address"));
    }
}
