/*
 * Starts the local echo backend on the echo.port property and drives the app under Robolectric:
 * the intent StartActivity launches is used to build MainActivity, and every activity MainActivity
 * launches is built in turn. Between steps it runs the main looper so that delayed tasks and
 * network answers are handled, then prints each screen's visible view tree.
 */
package com.lanvitix.echo.echo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import echoserver.EchoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the replacement backend, then the app in Robolectric from StartActivity until MainActivity
 * shows, and prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        EchoServer server = EchoServer.start(Integer.getInteger("echo.port"));
        System.out.println("backend: " + server.baseUrl());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances the main looper's clock by one second and runs the tasks due in that span, so
        // StartActivity has started its next activity before that intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // About a second of real time in 20 ms steps, each running what background threads posted
        // to the main looper, so answers reach MainActivity before it is printed.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        show(main);
        // Signed out, MainActivity opens the sign-in screen over itself: show that one too.
        for (Intent opened; (opened = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (opened.getComponent() != null) {
                show(Robolectric.buildActivity(loadActivity(opened), opened).setup().get());
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            // A class name with no loadable class becomes an unchecked error that ends the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView());
    }

    private static void show(View view) {
        // A hidden view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up as resource entry names; other views print no name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            String checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " [checked]" : "";
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses, so inputs still say what they ask
            // for.
            CharSequence shown = text.length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : text.getText();
            System.out.println(view.getClass().getSimpleName() + id + checked + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.isClickable() || !id.isEmpty()) {
            System.out.println(view.getClass().getSimpleName() + id);
        }
    }
}
