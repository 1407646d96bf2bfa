/*
 * Drives the signed-out flow of the app through its screens under Robolectric, checking each step
 * against the server through Accounts API calls. Every screen is built with start(), which records
 * its controller so that the @After hook can destroy it through close(). The test follows the app
 * from screen to screen with next(), which reads the intent the previous activity fired, asserts
 * its target class and builds that activity. Server answers arrive asynchronously, so the tests
 * wait on conditions with Backend.await before asserting. The @Before hook calls Backend.server,
 * grants the runtime permissions and calls BaseApplication.logout, so each test begins signed out.
 */
package com.lanvitix.echo.echo.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.activity.SelectionContackActivity;
import com.lanvitix.echo.echo.activity.SettingActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.fragment.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and registering from the signed-out screen, and the register steps after it. */
@RunWith(RobolectricTestRunner.class)
public class UnLoginActivityTest {
    /**
     * Static so that the public static helpers can record controllers too; close() empties it
     * after destroying each one, so a controller is destroyed at most once.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void signOut() {
        Backend.server();
        // Granting these up front keeps the screens from stopping on a runtime permission request
        // in the middle of a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        BaseApplication.logout();
    }

    @After
    public void tearDown() {
        close();
    }

    /** Destroys the screens that start() built, so that their EventBus subscribers go away. */
    public static void close() {
        // Clearing only after the loop keeps the list intact while it is walked; a later close()
        // then finds nothing to destroy again.
        for (ActivityController<?> c : controllers) c.destroy();
        controllers.clear();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; a null intent
        // gives a plain launch.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Starts the screen that the activity opened last. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so a second next() on the same activity
        // reads the one started after it; if nothing was started it returns null and getComponent
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Signs a fresh user in, opens the settings and the screen behind one of their buttons. */
    public static <T extends Activity> T fromSettings(int button, Class<T> cls) throws Exception {
        Backend.server();
        Accounts.signIn();
        SettingActivity setting = start(SettingActivity.class, null);
        // The button must start an activity of class cls, or the assertion in next() fails.
        setting.findViewById(button).performClick();
        return next(setting, cls);
    }

    /**
     * Sets the text directly instead of through key events; TextWatchers on the field still fire,
     * as setText notifies them.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the screen's captcha, asks for an SMS code with it as the user does, and returns the code. */
    public static String smsCode(Activity a, String mobile) {
        // The captcha answer belongs to the session cookie, so the cookie the screen obtained must
        // exist before Accounts.captcha is asked for it.
        Backend.await(() -> !BaseApplication.sessionCookie.isEmpty());
        type(a, R.id.et_phone, mobile);
        type(a, R.id.et_img, Accounts.captcha(BaseApplication.sessionCookie));
        a.findViewById(R.id.send_num).performClick();
        // The send button turning unclickable marks that the screen has handled the send, so the
        // code exists before Accounts.smsCode reads it back.
        Backend.await(() -> !a.findViewById(R.id.send_num).isClickable());
        return Accounts.smsCode(mobile);
    }

    /** A slow drag, so that it does not fling on. */
    private static void drag(View view, float dy) {
        // DOWN and UP share downTime t, and MOVE and UP are stamped one second later, so the speed
        // is low: a dy of -44dp moves 44dp per second. The looper then runs for one second to let
        // the view settle.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void newUserRegistersFillsProfileUploadsHeadImageAndReachesMain() throws Exception {
        // Emptying the cookie makes smsCode wait for the cookie this new screen obtains, not one
        // left by an earlier test.
        BaseApplication.sessionCookie = "";
        MainActivity main = start(MainActivity.class, null);
        // Signed out by the @Before hook, MainActivity sends the user on to UnLoginActivity, which
        // next() asserts.
        UnLoginActivity unLogin = next(main, UnLoginActivity.class);
        String mobile = Accounts.newMobile();
        type(unLogin, R.id.et_num, smsCode(unLogin, mobile));
        type(unLogin, R.id.et_password, Accounts.PASSWORD);
        unLogin.findViewById(R.id.tv_register).performClick();
        // Waiting for the screen to finish means the register answer has been handled, so the
        // login state can be checked.
        Backend.await(unLogin::isFinishing);
        assertTrue(BaseApplication.isLoggedIn);
        assertEquals(mobile, BaseApplication.mobile);

        // After registering, the sign-in screen has started AddUserInfoActivity as its last
        // intent.
        AddUserInfoActivity info = next(unLogin, AddUserInfoActivity.class);
        type(info, R.id.et_name, "Lily");
        info.findViewById(R.id.rb_nv).performClick();
        type(info, R.id.et_shengao, "165");
        for (int id : new int[]{R.id.rl_age, R.id.rl_xingzuo}) {
            info.findViewById(id).performClick();
            // The request is peeked, not consumed, before next() takes it, so the picker's result
            // can be delivered back against the same intent.
            Intent request = shadowOf(info).peekNextStartedActivity();
            Activity picker = next(info, SelectionContackActivity.class);
            // one row up the wheel: the second age, the second sign
            drag(picker.findViewById(R.id.wheelView), -44 * picker.getResources().getDisplayMetrics().density);
            // The finish button sets the picker's result from the wheel position; receiveResult
            // hands it to the info screen's onActivityResult, as the framework would.
            picker.findViewById(R.id.tv_finish).performClick();
            shadowOf(info).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        // The second entry on the age wheel shows as 19 in tv_shengri.
        assertEquals("19", ((TextView) info.findViewById(R.id.tv_shengri)).getText().toString());
        info.findViewById(R.id.tv_baocun).performClick();
        // The info screen finishes only once its save has been handled, which the wait needs
        // before the next screen is read.
        Backend.await(info::isFinishing);

        AddHeadImgActivity head = next(info, AddHeadImgActivity.class);
        // Saving with no photo chosen is refused with a toast and never reaches the server.
        head.findViewById(R.id.tv_baocun).performClick();
        assertEquals(head.getString(R.string.qingxuanzezhaopian), ShadowToast.getTextOfLatestToast());
        head.findViewById(R.id.img_photo).performClick();
        // Tapping the photo opens the media picker for a result.
        Intent request = shadowOf(head).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), request.getComponent().getClassName());
        File photo = new File(head.getFilesDir(), "me.png");
        // A real 8x8 PNG is written so the upload has a file to read; its path is handed back the
        // way the picker returns selections, as a Media list under select_result.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Media> picked = new ArrayList<>(List.of(new Media(photo.getPath(), Media.TYPE_IMAGE)));
        shadowOf(head).receiveResult(request, PickerActivity.RESULT_CODE, new Intent().putParcelableArrayListExtra("select_result", picked));
        // The second save is clicked only after the upload's success toast, since headImg is
        // asserted to hold a server URL right after that click.
        Backend.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        head.findViewById(R.id.tv_baocun).performClick();
        assertTrue(BaseApplication.headImg.startsWith(ApiUrls.baseUrl + "/"));

        GuideActivity guide = next(head, GuideActivity.class);
        // Three taps finish the guide, while MainActivity, started first, keeps running
        // underneath.
        for (int i = 0; i < 3; i++) guide.findViewById(R.id.rl_guide).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(main.isFinishing());

        // Reads the profile back from the server: gender 2 follows the rb_nv button, and
        // constellation 2 follows the second sign on the wheel.
        JSONObject saved = Accounts.post("/User/GetUserInfo", Map.of("userId", BaseApplication.userId), null)
                .getJSONArray("Data").getJSONObject(0);
        assertEquals("Lily", saved.getString("PetName"));
        assertEquals(2, saved.getIntValue("Gender"));
        assertEquals(2, saved.getIntValue("Constellation"));
        assertEquals(BaseApplication.headImg, saved.getString("HeadImg"));
    }

    @Test
    public void signsOutInSettingsAndSignsInAgain() throws Exception {
        JSONObject user = Accounts.signIn();
        // The nickname is set through the API before MainActivity starts, so the Mine tab has a
        // value to show after the later sign-in.
        Accounts.post("/User/EditUserInfo", Map.of("userId", user.getString("UserId"), "petName", "Mia", "gender", "2",
                "age", "20", "height", "160", "constellation", "3"), null);
        MainActivity main = start(MainActivity.class, null);
        MineFragment mine = null;
        // Keeps the MineFragment, because its view is read again after signing out and back in.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        mine.getView().findViewById(R.id.img_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.btn_tuichu).performClick();
        // The sign-out state is checked straight after the click, with no wait for the server.
        assertFalse(BaseApplication.isLoggedIn);
        // the chat account goes too, so that the next start does not sign the chat in again
        assertEquals("", BaseApplication.preferences.getString("IMAccid", ""));
        assertTrue(setting.isFinishing());

        // Settings opens the sign-in screen as it finishes.
        UnLoginActivity unLogin = next(setting, UnLoginActivity.class);
        type(unLogin, R.id.et_phone, user.getString("Mobile"));
        type(unLogin, R.id.et_password, Accounts.PASSWORD);
        unLogin.findViewById(R.id.tv_login).performClick();
        Backend.await(unLogin::isFinishing);
        Intent back = shadowOf(unLogin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings the existing MainActivity to the front, clearing what sits above it,
        // instead of stacking a new copy.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(user.getString("UserId"), BaseApplication.userId);
        // The password is kept in preferences after sign-in.
        assertEquals(Accounts.PASSWORD, BaseApplication.preferences.getString("Password", null));
        // the "Login" event refreshes the tabs that stayed open
        assertEquals("Mia", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void refusesEmptyFieldsAWrongSmsCodeAndTheFirstBack() {
        // Cleared so that smsCode below waits for this screen's own captcha cookie.
        BaseApplication.sessionCookie = "";
        UnLoginActivity unLogin = start(UnLoginActivity.class, null);
        // Each click stops at the next empty field with a toast: phone, then password for sign-in,
        // then captcha for sending, then SMS code for registering.
        unLogin.findViewById(R.id.tv_login).performClick();
        assertEquals(unLogin.getString(R.string.shurushouji), ShadowToast.getTextOfLatestToast());
        type(unLogin, R.id.et_phone, Accounts.newMobile());
        unLogin.findViewById(R.id.tv_login).performClick();
        assertEquals(unLogin.getString(R.string.dl_shurumima), ShadowToast.getTextOfLatestToast());
        unLogin.findViewById(R.id.send_num).performClick();
        assertEquals(unLogin.getString(R.string.shurutuxing), ShadowToast.getTextOfLatestToast());
        unLogin.findViewById(R.id.tv_register).performClick();
        assertEquals(unLogin.getString(R.string.shuruyanzhengma), ShadowToast.getTextOfLatestToast());

        String mobile = Accounts.newMobile();
        String code = smsCode(unLogin, mobile);
        // Types a code certain to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(unLogin, R.id.et_num, code.equals("000000") ? "111111" : "000000");
        type(unLogin, R.id.et_password, Accounts.PASSWORD);
        unLogin.findViewById(R.id.tv_register).performClick();
        // The server rejects the code; the screen shows the error toast and stays open, signed
        // out.
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseApplication.isLoggedIn);
        assertFalse(unLogin.isFinishing());

        // The first back press only shows a warning toast; the screen stays open.
        unLogin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(unLogin.getString(R.string.zaiantuichu), ShadowToast.getTextOfLatestToast());
        assertFalse(unLogin.isFinishing());
    }
}
