package com.lanvitix.echo.echo;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import echoserver.EchoServer;

/** The replacement backend for the tests: one per test run, on the port that the build reserves (echo.port). */
public final class Backend {
    private static EchoServer server;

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
}
