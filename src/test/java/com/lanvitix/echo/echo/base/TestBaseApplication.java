package com.lanvitix.echo.echo.base;

import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.utils.HttpUtils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import okhttp3.Dispatcher;

/**
 * The app under the tests: after each test it lets the test's HTTP calls finish, so that their answers are
 * posted before Robolectric clears the main looper and none reaches the next test's screens; then it gives the
 * URLs that a test moved (Backend.point) their own values again.
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Dispatcher dispatcher = HttpUtils.getInstance().dispatcher();
        try {
            for (int i = 0; i < 250 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Backend.restore();
    }
}
