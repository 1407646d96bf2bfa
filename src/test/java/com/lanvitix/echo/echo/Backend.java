package com.lanvitix.echo.echo;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.utils.HttpUtils;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import echoserver.EchoServer;

/** The replacement backend for the tests: one per test run, on the port that the build reserves (echo.port). */
public final class Backend {
    /** A base URL where nothing listens: calls to it fail as with no network. */
    public static final String NO_NETWORK = "http://127.0.0.1:1";
    private static EchoServer server;
    private static final Map<Field, Object> saved = new HashMap<>();

    private Backend() {
    }

    public static synchronized EchoServer server() {
        if (server == null) {
            server = EchoServer.start(Integer.getInteger("echo.port"));
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds: the answers arrive on OkHttp's threads. */
    public static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; !condition.call(); i++) {
                if (i == 500) throw new AssertionError("timed out");
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Points the named ApiUrls fields at a path under base that does not exist (the backend answers 404), until restore(). */
    public static void point(String base, String... fields) {
        try {
            for (String name : fields) {
                Field field = ApiUrls.class.getField(name);
                saved.putIfAbsent(field, field.get(null));
                field.set(null, base + "/none");
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives the ApiUrls fields that point() moved their own values again (after each test). */
    public static void restore() {
        try {
            for (Map.Entry<Field, Object> e : saved.entrySet()) e.getKey().set(null, e.getValue());
            saved.clear();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until no request is on its way and nothing is left to run, so no late answer lands after the next step. */
    public static void settle() {
        await(() -> HttpUtils.getInstance().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Pulls a pull-to-refresh list down (dy > 0) or up (dy < 0) with the finger, once settled. */
    public static void pull(View list, float dy) {
        settle();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
