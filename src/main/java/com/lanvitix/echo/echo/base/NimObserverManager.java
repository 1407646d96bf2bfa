/*
 * A single shared instance, created eagerly and returned by getInstance, keeps a flag that
 * register sets to the value passed in.
 */
package com.lanvitix.echo.echo.base;

/**
 * 云信状态监听的注册
 */
public class NimObserverManager {

    private static final NimObserverManager instance = new NimObserverManager();

    private boolean registered;

    public static NimObserverManager getInstance() {
        return instance;
    }

    public void register(boolean register) {
        registered = register;
    }
}
