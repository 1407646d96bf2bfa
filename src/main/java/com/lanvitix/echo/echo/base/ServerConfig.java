/*
 * Both methods return null on every call and hold no configuration.
 */
package com.lanvitix.echo.echo.base;

import com.netease.nimlib.sdk.ServerAddresses;

class ServerConfig {
    static String getServerAddress() {
        return null;
    }

    static ServerAddresses getServerAddresses() {
        return null;
    }
}
