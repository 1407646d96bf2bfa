/*
 * Exposes one static init method for customising the session screens; its body is empty.
 */
package com.lanvitix.echo.echo.nim;

/**
 * 云信会话界面的定制
 */
public class NimSessionManager {

    public static void init() {
    }
}
