/*
 * Robolectric test of the address picker. After the city wheel is moved off its first entry,
 * choosing another province must reset the city wheel to index 0. The finish button must then
 * return both choices in the activity's result. The tap helper turns a row offset into a touch
 * point below the wheel's middle and idles the main looper, so the wheel has settled before its
 * current item is read.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.Address;
import com.lanvitix.echo.echo.bean.AddressCity;
import com.lanvitix.echo.echo.views.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectAddressActivityTest {

    /** Taps the row that lies `rows` below the wheel's middle, and lets the wheel settle there. */
    private void tap(WheelView wheel, int rows) {
        // Each row is taken as 44 dp, scaled to pixels by the screen density; for a 300 px wheel
        // at density 1.0, rows = 2 gives y = 150 + 88 = 238.
        float y = wheel.getHeight() / 2f + rows * 44 * wheel.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // One second of idling lets the scroll and snap finish, so getCurrentItem reports the row
        // that was tapped.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aNewProvinceStartsAtItsFirstCity() throws Exception {
        Backend.server();
        Accounts.signIn();
        ActivityController<SelectAddressActivity> controller = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        SelectAddressActivity picker = controller.get();
        WheelView provinces = picker.findViewById(R.id.wheelView_province);
        WheelView cities = picker.findViewById(R.id.wheelView_city);
        // The condition taps by itself, so each check of it gives the wheel another tap two rows
        // down until the wheel reports item 2.
        Backend.await(() -> {
            tap(cities, 2);
            return cities.getCurrentItem() == 2;
        });
        // The province one row down is the one expected in the result below, and the city wheel
        // must fall back to that province's first city.
        tap(provinces, 1);
        Backend.await(() -> cities.getCurrentItem() == 0);

        picker.findViewById(R.id.tv_finish).performClick();
        // The result intent carries the province as an Address under "sheng" and the city as an
        // AddressCity under "shi".
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("上海市", ((Address) result.getSerializableExtra("sheng")).getProvince());
        assertEquals("黄浦区", ((AddressCity) result.getSerializableExtra("shi")).getCity());
        controller.destroy();
    }
}
