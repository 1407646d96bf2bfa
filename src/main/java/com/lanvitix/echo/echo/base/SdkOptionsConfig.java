/*
 * Creates a new SDKOptions on each call, sets its serverConfig from
 * ServerConfig.getServerAddresses(), and leaves every other option at its default.
 */
package com.lanvitix.echo.echo.base;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

/**
 * 云信 SDK 的配置
 */
public class SdkOptionsConfig {

    public static SDKOptions getSdkOptions(Context context) {
        SDKOptions options = new SDKOptions();
        options.serverConfig = ServerConfig.getServerAddresses();
        return options;
    }
}
