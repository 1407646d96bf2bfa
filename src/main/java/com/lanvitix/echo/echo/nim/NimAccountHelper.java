/*
 * Holds the current NIM account and an application context in static fields for process-wide
 * access. setContext stores only the application context, so passing an activity does not keep
 * that activity alive. clear resets the account but leaves the context in place.
 */
package com.lanvitix.echo.echo.nim;

import android.content.Context;

/**
 * 当前云信账号
 */
public class NimAccountHelper {

    private static Context context;
    private static String account;

    public static void setContext(Context context) {
        NimAccountHelper.context = context.getApplicationContext();
    }

    public static void setAccount(String account) {
        NimAccountHelper.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static void clear() {
        account = null;
    }
}
